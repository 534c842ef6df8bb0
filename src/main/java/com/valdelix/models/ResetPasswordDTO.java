/*
 * Carries a password reset: the one-time code with its id, the national and mobile numbers, and
 * the user name and password. All are fixed by the constructor, and the class has no setters or
 * getters.
 */
package com.valdelix.models;

public class ResetPasswordDTO {
    private long OtpID;
    private String OtpCode;
    private String NationalNumber;
    private String MobileNumber;
    private String UserName;
    private String Password;

    public ResetPasswordDTO(long otpId, String otpCode, String nationalCode, String mobileNo, String userName, String password) {
        this.OtpID = otpId;
        this.OtpCode = otpCode;
        this.NationalNumber = nationalCode;
        this.MobileNumber = mobileNo;
        this.UserName = userName;
        this.Password = password;
    }
}
