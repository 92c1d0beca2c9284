// Stand-in for the JPush client SDK (not served by any registry here): only the members this app calls.
package cn.jpush.android.api;

/**
 * Result of an alias operation, handed to JPushMessageReceiver.onAliasOperatorResult.
 */
public class JPushMessage {

    private final int sequence;
    private final String alias;
    private final int errorCode;

    public JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    /** The alias that was set; null after a delete. */
    public String getAlias() {
        return alias;
    }

    /** 0 means the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }
}
