/*
 * Holds one record of six values handed in through the constructor and read back through getters.
 * No method in the class changes a field after construction, and every value except id is kept as
 * a string.
 */
package com.ralvanix.myapplication.model.center;

public class Cash {

    private String cash_class;
    private String cash;
    private String cash_end;
    private String cash_time;
    private String remark;
    private int id;

    /**
     * The parameter cashclass fills cash_class, which getCashclass reads back.
     */
    public Cash(int id, String cashclass, String cash, String cash_end, String cash_time, String remark) {

        this.cash_class = cashclass;
        this.cash = cash;
        this.cash_end = cash_end;
        this.cash_time = cash_time;
        this.remark = remark;
        this.id = id;

    }

    public int getId() {
        return id;
    }

    public String getCashclass() {
        return cash_class;
    }

    public String getCash() {
        return cash;
    }

    public String getCashEnd() {
        return cash_end;
    }

    public String getCashTime() {
        return cash_time;
    }

    public String getRemark() {
        return remark;
    }
}
