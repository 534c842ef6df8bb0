/*
 * Collects a transfer's amount, source and destination account numbers, comments, destination
 * owner names, user name and password through chained setters. The constructor is private, so
 * create() is the only way to get an instance. Each setter stores its argument and returns the
 * same builder.
 */
package app.model;

public class TransferRequestBuilder {
    /**
     * Amount is a long, so it holds whole numbers only, and setAmount makes no range or sign
     * check.
     */
    private long Amount;
    private String DestinationAccNo;
    private String DestinationComment;
    private String DestinationOwnerFamily;
    private String DestinationOwnerName;
    private String Password;
    private String SourceAccNo;
    private String SourceComment;
    private String UserName;

    private TransferRequestBuilder() {

    }

    public static TransferRequestBuilder create(){
        return new TransferRequestBuilder();
    }

    /**
     * The setters accept null and do no validation. A field left unset stays null, or 0 for
     * Amount.
     */
    public TransferRequestBuilder setAmount(long amount) {
        Amount = amount;
        return this;
    }

    public TransferRequestBuilder setDestinationAccNo(String destinationAccNo) {
        DestinationAccNo = destinationAccNo;
        return this;
    }

    public TransferRequestBuilder setDestinationComment(String destinationComment) {
        DestinationComment = destinationComment;
        return this;
    }

    public TransferRequestBuilder setDestinationOwnerFamily(String destinationOwnerFamily) {
        DestinationOwnerFamily = destinationOwnerFamily;
        return this;
    }

    public TransferRequestBuilder setDestinationOwnerName(String destinationOwnerName) {
        DestinationOwnerName = destinationOwnerName;
        return this;
    }

    public TransferRequestBuilder setPassword(String password) {
        Password = password;
        return this;
    }

    public TransferRequestBuilder setSourceAccNo(String sourceAccNo) {
        SourceAccNo = sourceAccNo;
        return this;
    }

    public TransferRequestBuilder setSourceComment(String sourceComment) {
        SourceComment = sourceComment;
        return this;
    }

    public TransferRequestBuilder setUserName(String userName) {
        UserName = userName;
        return this;
    }
}
