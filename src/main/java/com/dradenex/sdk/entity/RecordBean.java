/*
 * Data holder for one operation record: its type code and description, the operation time as a
 * long, a message, and the keys involved as a list of the nested KeyBean. Fields are public, with
 * Lombok getters and setters.
 */
package com.dradenex.sdk.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class RecordBean {
    /**
     * 操作类型。
     */
    public int type;
    /**
     * 操作类型的描述。
     */
    public String typeStr;
    /**
     * 表示该条操作消息的operation time的long类型。
     */
    public long operationTime;
    /**
     * 该条操作相关的提示信息。
     */
    public String message;
    /**
     * 该条操作涉及的钥匙。
     */
    public List<RecordBean.KeyBean> keys;

    /**
     * keys is rendered through the list's own toString, which calls KeyBean.toString on each
     * element; a null list prints as null.
     */
    @Override
    public String toString() {
        return "RecordBean{type=" + type + ", typeStr='" + typeStr + "', operationTime=" + operationTime + ", message='"
                + message + "', keys=" + keys + "}";
    }

    /**
     * Per-key detail inside a record, a static nested class distinct from the top-level
     * com.dradenex.sdk.entity.KeyBean. Its fingerprintId is a long, while KeyData holds it as an
     * int.
     */
    @Getter
    @Setter
    public static class KeyBean {
        /**
         * 该记录对应的钥匙的用户对应的id。
         */
        public int memberId;
        /**
         * 该记录的钥匙对应的id。
         */
        public int keyId;
        /**
         * 该条记录对应钥匙的类型。
         */
        public int keyType;
        /**
         * 该条记录对应的钥匙的类型描述。
         */
        public String keyStr;
        /**
         * 该条记录相对应的密码
         */
        public String password;
        /**
         * 该记录的卡类型能获取到的卡片号
         */
        public String cardNumber;
        /**
         * 该记录的指纹对应的id
         */
        public long fingerprintId;
        /**
         * 该记录对应的卡类型
         */
        public int cardType;
        /**
         * 该记录对应的卡类型对应的类型描述。
         */
        public String cardTypeStr;

        /**
         * Prints every field in declaration order, password and card number included, with strings
         * in single quotes.
         */
        @Override
        public String toString() {
            return "KeyBean{memberId=" + memberId + ", keyId=" + keyId + ", keyType=" + keyType + ", keyStr='" + keyStr
                    + "', password='" + password + "', cardNumber='" + cardNumber + "', fingerprintId=" + fingerprintId
                    + ", cardType=" + cardType + ", cardTypeStr='" + cardTypeStr + "'}";
        }
    }
}
