/*
 * Schedule entry of item type 1 that holds a Transaction and a DelayedLoan. Each is set separately
 * through a void setter and stays null until set.
 */
package app.model;

public class LoanItem extends ScheduleItem {
    private DelayedLoan delayedPayment;

    private Transaction loan;


    @Override
    public int getItemType() {
        return 1;
    }

    public Transaction getLoan() {
        return loan;
    }

    public DelayedLoan getDelayedPayment() {
        return delayedPayment;
    }


    public void setLoan(Transaction loan) {
        this.loan = loan;
    }

    public void setDelayedPayment(DelayedLoan delayedPayment) {
        this.delayedPayment = delayedPayment;
    }
}
