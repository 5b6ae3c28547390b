/*
 * Stand-in for MyCard's payment SDK settings (see tw.com.mycard.paymentsdk.MyCardSDK), not the
 * real SDK.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    /** Extra of the pay activity's result that holds the pay result JSON. */
    public static final String PaySDK_Result = "PaySDK_Result";
}
