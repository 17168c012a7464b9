/*
 * Holds one record of five strings, end_time, out_trade_no, total_fee, transaction_id and type,
 * set once in the constructor and read through camel-case getters.
 */
package com.ralvanix.myapplication.model.center;

public class RechargeRecord {

    private String end_time;
    private String out_trade_no;
    private String total_fee;
    private String transaction_id;
    private String type;

    /**
     * total_fee is kept as text like every other field, so any sum or comparison needs a parse by
     * the caller.
     */
    public RechargeRecord(
            String end_time,
            String out_trade_no,
            String total_fee,
            String transaction_id,
            String type
    ) {

        this.end_time = end_time;
        this.out_trade_no = out_trade_no;
        this.total_fee = total_fee;
        this.transaction_id = transaction_id;
        this.type = type;

    }

    public String getEndTime() {
        return end_time;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public String getTotalFee() {
        return total_fee;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public String getType() {
        return type;
    }
}
