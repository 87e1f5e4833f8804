package tv.huan.huanpay4.been;

/**
 * Stand-in for the HuanPay SDK's order for the cashier (the SDK is not served).
 */
public class PayInfo {

    /** The app's order code. */
    public String appSerialNo;
    public String appPayKey;
    public String productName;
    public String productCount;
    /** Price in fen. */
    public String productPrice;
    public String orderType;
    public String noticeUrl;
    public String signType;
    public String validateType;
    public String accountID;
    public String validateParam;
    public String termUnitNo;
    public String termUnitParam;
}
