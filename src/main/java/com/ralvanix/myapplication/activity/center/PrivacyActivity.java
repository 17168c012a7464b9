/*
 * Shows a fixed privacy-policy page with no outside input. The activity inflates its layout and
 * finds the text view. It builds the whole policy as one inline HTML string and passes it to an
 * HtmlTextView, which renders the markup as styled text. Nothing is read from disk or network and
 * no state is kept, so changing the policy means editing the string literal here.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvanix.myapplication.R;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup has to run first so the AppCompat machinery is ready before any
        // content view is set.
        super.onCreate(savedInstanceState);
        // This must come before findViewById; otherwise the lookup finds no view, returns null,
        // and the setHtml call below throws a NullPointerException.
        setContentView(R.layout.ac_center_privacy);

        // The id must exist in this layout and point to an HtmlTextView; the generic lookup casts
        // to the assigned type, so a view of another type fails here with a ClassCastException.
        HtmlTextView tv_content = findViewById(R.id.tv_page_content);
        // Line breaks on screen come only from the br tags and block elements, because HTML
        // rendering collapses the literal newlines and indentation into single spaces. Section
        // numbers and the lettered items are plain text, so adding or removing an entry means
        // renumbering the following ones by hand. Headings and bold labels use ordinary tags that
        // the view turns into text spans.
        String content = "<h3>《龙腾网看世界》隐私政策</h3>\n" +
                "            <div class=\"content\">\n" +
                "龙腾网看世界 尊重并保护所有使用服务用户的个人隐私权。龙腾网看世界 会按照本隐私权政策的规定使用您的个人信息。但龙腾网看世界 将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，龙腾网看世界 不会将这些信息对外披露或向第三方提供。龙腾网看世界 会不时更新本隐私权政策。 您在同意龙腾网看世界 服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于龙腾网看世界 服务使用协议不可分割的一部分。<br><br>\n" +
                "\n" +
                "<b>1. 适用范围</b><br>\n" +
                "\n" +
                "a) 在您注册龙腾网看世界 帐号时，您根据龙腾网看世界 要求提供的个人注册信息； <br>\n" +
                "\n" +
                "b) 在您使用龙腾网看世界 网络服务，或访问龙腾网看世界 APP/平台网页时，龙腾网看世界 自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据； <br>\n" +
                "<br><br>\n" +
                "您了解并同意，以下信息不适用本隐私权政策： <br>\n" +
                "\n" +
                "a) 您在使用龙腾网看世界 平台提供的搜索服务时输入的关键字信息； <br>\n" +
                "\n" +
                "b) 龙腾网看世界 收集到的您在龙腾网看世界 发布的有关信息数据，包括但不限于参与充值，支付，评论等详情； <br>\n" +
                "\n" +
                "c) 违反法律规定或违反龙腾网看世界 规则行为及龙腾网看世界 已对您采取的措施。 <br><br>\n" +
                "\n" +
                "<b>2. 信息使用</b> <br>\n" +
                "\n" +
                "a) 龙腾网看世界 不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和龙腾网看世界 （含龙腾网看世界 关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。<br>\n" +
                "\n" +
                "b) 龙腾网看世界 亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何龙腾网看世界 平台用户如从事上述活动，一经发现，龙腾网看世界 有权立即终止与该用户的服务协议。 <br>\n" +
                "\n" +
                "<b>3. 信息披露</b> <br>\n" +
                "\n" +
                "在如下情况下，龙腾网看世界 将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息： <br>\n" +
                "\n" +
                "a) 经您事先同意，向第三方披露； <br>\n" +
                "\n" +
                "b) 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息； <br>\n" +
                "\n" +
                "c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；<br>\n" +
                "\n" +
                "d) 如您出现违反中国有关法律、法规或者龙腾网看世界 服务协议或相关规则的情况，需要向第三方披露；  <br>\n" +
                "\n" +
                "e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；<br>\n" +
                "\n" +
                "f) 在龙腾网看世界 平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，龙腾网看世界 有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。<br>\n" +
                "\n" +
                "g) 其它龙腾网看世界 根据法律、法规或者网站政策认为合适的披露。  <br><br>\n" +
                "<b>4. 第三方SDK</b> <br>\n" +
                "第三方SDK类服务商：我们的产品中可能会包含第三方SDK或其他类似的应用程序，如您在我们平台上使用这类由第三方提供的服务时，您同意将由其直接收集和处理您的信息（如嵌入代码、插件等形式）<br>\n" +
                "\n" +
                "4.1 <br>\n" +
                "SDK名称：支付宝SDK  com.alipay.*<br>\n" +
                "使用目的：用于用户的支付宝在线充值<br>\n" +
                "使用功能：仅限于支付宝支付模块<br>\n" +
                "使用信息：设备唯一标识信息<br>\n" +
                "第三方网址：https://b.alipay.com/<br>\n" +
                "4.2 <br>\n" +
                "SDK名称：微信开放平台SDK  com.tencent.mm.opensdk.*<br>\n" +
                "使用目的：用于用户的微信在线充值<br>\n" +
                "使用功能：仅限于微信支付模块<br>\n" +
                "使用信息：设备唯一标识信息<br>\n" +
                "第三方网址：https://open.weixin.qq.com/<br>\n" +
                "<br>\n" +
                "这些被嵌入的第三方服务可能会收集您终端用户的个人信息，且该等第三方服务均由相对应的第三方负责运营。前述服务商收集和处理信息等行为遵守其自身的隐私条款，而不是适用于本政策。为保障您的合法权益，如您发现这等SDK或其他类似的应用程序存在风险时，建议您立即终止相关操作并及时与我们取得联系。<br><br>\n" +
                "<b>5. 信息存储和交换</b>  <br>\n" +
                "\n" +
                "龙腾网看世界 收集的有关您的信息和资料将保存在龙腾网看世界 及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区被访问、存储和展示。 <br><br>\n" +
                "\n" +
                "<b>6. Cookie的使用</b> <br>\n" +
                "\n" +
                "a) 在您未拒绝接受cookies的情况下，龙腾网看世界 会在您的计算机上设定或取用cookies，以便您能登录或使用依赖于cookies的龙腾网看世界 平台服务或功能。<br>\n" +
                "\n" +
                "b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的龙腾网看世界 网络服务或功能。 <br>\n" +
                "\n" +
                "c) 通过龙腾网看世界 所设cookies所取得的有关信息，将适用本政策。  <br><br>\n" +
                "\n" +
                "<b>7. 信息安全</b><br>\n" +
                "\n" +
                "a) 龙腾网看世界 帐号均有安全保护功能，请妥善保管您的用户名及密码信息。龙腾网看世界 将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。 <br><br>\n" +
                "\n" +
                "<b>龙腾网看世界 - 示例企业</b><br>2021年1月11日<br>\n" +
                "客服邮箱：support@company.example<br>\n" +
                "客服电话：0000-0000000\n" +
                "<br><br>";
        // The image getter is given the same view so it can resolve any img sources in the markup;
        // the current text contains no img tags, so no images are loaded when this page is shown.
        tv_content.setHtml(content, new HtmlHttpImageGetter(tv_content, null, true));
    }
}
