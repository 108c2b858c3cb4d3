/*
 * Plain data holder for one key entry: key type, member and key ids, status, usage-limit type,
 * validity window, and the credential values password, card number and fingerprint id. Most
 * numeric codes are paired with a text description field. Fields are public, and Lombok also
 * generates getters and setters for them.
 */
package com.dradenex.sdk.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class KeyData {
    /**
     * 钥匙类型。
     */
    public int keyType;
    /**
     * 钥匙类型描述。
     */
    public String keyTypeStr;
    /**
     * 用户id。
     */
    public int memberId;
    /**
     * 钥匙id。
     */
    public int keyId;
    /**
     * 用户类型。
     */
    public int memberType;
    /**
     * 用户类型对应的描述。
     */
    public String memberTypeStr;
    /**
     * 密码状态。
     */
    public int status;
    /**
     * 密码状态对应的描述。
     */
    public String statusStr;
    /**
     * 钥匙使用次数类型。
     */
    public int limitType;
    /**
     * 钥匙使用次数类型描述。
     */
    public String limitTypeStr;
    /**
     * 钥匙生效时间。
     */
    public long startTime;
    /**
     * 钥匙失效时间。
     */
    public long endTime;
    /**
     * 密码。
     */
    public String password;
    /**
     * 卡片号。
     */
    public String cardNumber;
    /**
     * 指纹id。
     */
    public int fingerprintId;

    /**
     * Lists every field in declaration order, credential values included, with string fields
     * wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "KeyData{keyType=" + keyType + ", keyTypeStr='" + keyTypeStr + "', memberId=" + memberId + ", keyId="
                + keyId + ", memberType=" + memberType + ", memberTypeStr='" + memberTypeStr + "', status=" + status
                + ", statusStr='" + statusStr + "', limitType=" + limitType + ", limitTypeStr='" + limitTypeStr
                + "', startTime=" + startTime + ", endTime=" + endTime + ", password='" + password + "', cardNumber='"
                + cardNumber + "', fingerprintId=" + fingerprintId + "}";
    }
}
