/*
 * Builds the menu entries for each service area. Every static list method starts items from
 * create(), sets a numeric id, a localized title and usually a description from string resources,
 * and sometimes an enabled flag from PermissionManager. Some entries are added only when
 * AppSession.bankCodes or transferBankCodes contains a particular code, so list length and
 * positions vary by session. Callers must therefore use getId as the key, not the list index. Some
 * ids, such as 12 and 21, appear in more than one list. Each call builds fresh mutable objects.
 */
package app.model;

import android.content.Context;

import com.eshqabad.mobilebank.R;

import app.common.AppSession;

import java.util.ArrayList;

public class ServiceMenuItem {
    private String title;
    private String description;
    /**
     * The three color fields hold color resource ids, such as R.color.peach, not resolved ARGB
     * values.
     */
    private int backgroundColor;
    private int textColor;
    private int accentColor;
    private int id;
    private boolean enabled;

    /**
     * Supplies the default color resources. id stays 0 until setId is called.
     */
    public ServiceMenuItem(String title, String description, boolean enabled) {
        this(title, description, R.color.peach, R.color.gray_70, R.color.milky, enabled);
    }

    public static ArrayList<ServiceMenuItem> getAccountServices(Context context) {
        // Capacity 3 is only an initial size hint. This list ends with five items, or six when the
        // bank-code entry is added.
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);

        // Items that never call setEnabled keep the true set by create().
        serviceMenuItems.add(create()
                .setId(10)
                .setTitle(context.getString(R.string.service_account_details))
                .setDescription(context.getString(R.string.service_account_details_desc)));
        // The conditional id 12 sits before id 11. With the code present, id 11 is at index 2;
        // without it, id 11 is at index 1.
        if (AppSession.bankCodes.contains("eshqabad"))
            serviceMenuItems.add(create()
                    .setId(12)
                    .setTitle(context.getString(R.string.shetab_service_acc_settle))
                    .setDescription(context.getString(R.string.shetab_service_acc_settle_desc))
                    .setEnabled(PermissionManager.getInstance().hasPermission("ShetabServices")));
        serviceMenuItems.add(create()
                .setId(11)
                .setTitle(context.getString(R.string.acc_service_transfer))
                .setDescription(context.getString(R.string.acc_service_transfer_desc)));
        serviceMenuItems.add(create()
                .setId(13)
                .setTitle(context.getString(R.string.acc_service_30))
                .setDescription(context.getString(R.string.acc_service_30_desc)));
        serviceMenuItems.add(create()
                .setId(14)
                .setTitle(context.getString(R.string.acc_service_bill))
                .setDescription(context.getString(R.string.acc_service_bill_desc)));
        // The item is added either way; only its enabled flag depends on the QuickLoanInsPayment
        // permission, so it can appear but be disabled.
        serviceMenuItems.add(create()
                .setId(15)
                .setTitle(context.getString(R.string.acc_service_ins_payment))
                .setDescription(context.getString(R.string.acc_service_ins_payment_desc))
                .setEnabled(PermissionManager.getInstance().hasPermission("QuickLoanInsPayment")));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getHelpServices(Context context) {
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);

        serviceMenuItems.add(create()
                .setId(50)
                .setTitle(context.getString(R.string.help_service_simple_notes))
                .setDescription(context.getString(R.string.help_service_simple_notes_desc)));
        serviceMenuItems.add(create()
                .setId(51)
                .setTitle(context.getString(R.string.help_service_transfer))
                .setDescription(context.getString(R.string.help_service_transfer_desc)));
        // Always added disabled, whatever the permissions.
        serviceMenuItems.add(create()
                .setId(52)
                .setTitle(context.getString(R.string.help_service_faq))
                .setDescription(context.getString(R.string.help_service_faq_desc)).setEnabled(false));
        serviceMenuItems.add(create()
                .setId(53)
                .setTitle(context.getString(R.string.help_service_release_notes))
                .setDescription(context.getString(R.string.help_service_faq_release_notes_desc)));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getLoanServices(Context context) {
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);

        serviceMenuItems.add(create()
                .setId(20)
                .setTitle(context.getString(R.string.service_loan_ins_payment))
                .setDescription(context.getString(R.string.service_loan_ins_payment_desc)));
        // Without the code, the list holds ids 20 and 22 only, and id 22 moves to index 1.
        if (AppSession.bankCodes.contains("eshqabad"))
            serviceMenuItems.add(create()
                    .setId(21)
                    .setTitle(context.getString(R.string.shetab_service_ins_payment))
                    .setDescription(context.getString(R.string.shetab_service_ins_payment_desc))
                    .setEnabled(PermissionManager.getInstance().hasPermission("ShetabServices")));
        serviceMenuItems.add(create()
                .setId(22)
                .setTitle(context.getString(R.string.service_loan_transactions))
                .setDescription(context.getString(R.string.service_loan_transactions_desc)));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getSettingsServices(Context context) {
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);

        serviceMenuItems.add(create()
                .setId(30)
                .setTitle(context.getString(R.string.settings_service_general))
                .setDescription(context.getString(R.string.settings_service_general_desc)));
        // Id 33 is listed second, ahead of 31 and 32, so numeric id order and display order
        // differ.
        serviceMenuItems.add(create()
                .setId(33)
                .setTitle(context.getString(R.string.service_settings_change_user_name))
                .setDescription(context.getString(R.string.settings_service_change_user_name_desc)));
        serviceMenuItems.add(create()
                .setId(31)
                .setTitle(context.getString(R.string.service_settings_change_password))
                .setDescription(context.getString(R.string.settings_service_change_password_desc)));
        serviceMenuItems.add(create()
                .setId(32)
                .setTitle(context.getString(R.string.settings_service_update))
                .setDescription(context.getString(R.string.settings_service_update_desc)));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getShetabServices(Context context) {
        // Both entries test the same condition, so the result is either empty or holds ids 12 and
        // 21. These are the same ids and the same ShetabServices permission used in
        // getAccountServices and getLoanServices.
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);

        if (AppSession.bankCodes.contains("eshqabad"))
            serviceMenuItems.add(create()
                    .setId(12)
                    .setTitle(context.getString(R.string.shetab_service_acc_settle))
                    .setDescription(context.getString(R.string.shetab_service_acc_settle_desc))
                    .setEnabled(PermissionManager.getInstance().hasPermission("ShetabServices")));

        if (AppSession.bankCodes.contains("eshqabad"))
            serviceMenuItems.add(create()
                    .setId(21)
                    .setTitle(context.getString(R.string.shetab_service_ins_payment))
                    .setDescription(context.getString(R.string.shetab_service_ins_payment_desc))
                    .setEnabled(PermissionManager.getInstance().hasPermission("ShetabServices")));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getSimpleNoteMenu(Context context) {
        ArrayList<ServiceMenuItem> menuItems = new ArrayList<>(7);
        // Entries set only a title, so each description stays "" from create(). Eight items are
        // added against a capacity hint of seven.
        menuItems.add(create().setId(60).setTitle(context.getString(R.string.simple_note_frag_home)));
        menuItems.add(create().setId(61).setTitle(context.getString(R.string.simple_note_frag_list)));
        menuItems.add(create().setId(62).setTitle(context.getString(R.string.simple_note_frag_accounts)));
        menuItems.add(create().setId(63).setTitle(context.getString(R.string.simple_note_frag_loans)));
        // Id 67 is listed fifth, between 63 and 64, so the ids are not in display order.
        menuItems.add(create().setId(67).setTitle(context.getString(R.string.simple_note_frag_notebook)));
        menuItems.add(create().setId(64).setTitle(context.getString(R.string.simple_note_frag_support)));
        menuItems.add(create().setId(65).setTitle(context.getString(R.string.simple_note_frag_about)));
        menuItems.add(create().setId(66).setTitle(context.getString(R.string.simple_note_frag_about_valdelix)));

        return menuItems;
    }

    public static ArrayList<ServiceMenuItem> getSupportServices(Context context) {
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);
        serviceMenuItems.add(create()
                .setId(40)
                .setTitle(context.getString(R.string.service_support_call))
                .setDescription(context.getString(R.string.service_support_call_desc)));
        serviceMenuItems.add(create()
                .setId(41)
                .setTitle(context.getString(R.string.service_support_message))
                .setDescription(context.getString(R.string.service_support_message_desc)));
        // Shown either way; disabled when the CardServices permission is absent.
        serviceMenuItems.add(create()
                .setId(42)
                .setTitle(context.getString(R.string.service_support_lost_card))
                .setDescription(context.getString(R.string.service_support_lost_card_desc))
                .setEnabled(PermissionManager.getInstance().hasPermission("CardServices")));

        return serviceMenuItems;
    }

    public static ArrayList<ServiceMenuItem> getTransferHelpServices(Context context) {
        ArrayList<ServiceMenuItem> menuItems = new ArrayList<>(6);
        menuItems.add(create().setId(70).setTitle(context.getString(R.string.help_transfer_frag_self_account)));
        menuItems.add(create().setId(71).setTitle(context.getString(R.string.help_transfer_frag_inter_branch)));
        menuItems.add(create().setId(72).setTitle(context.getString(R.string.help_transfer_frag_satna)));
        // Tests transferBankCodes, not bankCodes, the same as getTransferServices. Without the
        // code, id 73 is skipped and ids 74 to 76 shift up one position, leaving six items.
        if (AppSession.transferBankCodes.contains("eshqabad"))
            menuItems.add(create().setId(73).setTitle(context.getString(R.string.help_transfer_frag_card)));
        menuItems.add(create().setId(74).setTitle(context.getString(R.string.help_transfer_frag_self_loan)));
        menuItems.add(create().setId(75).setTitle(context.getString(R.string.help_transfer_frag_loan)));
        menuItems.add(create().setId(76).setTitle(context.getString(R.string.help_transfer_frag_change_password)));

        return menuItems;
    }

    public static ArrayList<ServiceMenuItem> getTransferServices(Context context) {
        ArrayList<ServiceMenuItem> serviceMenuItems = new ArrayList<>(3);
        // Ids here start at 0, so 0 is a real id. An item whose setId was never called also
        // reports 0.
        serviceMenuItems.add(create().setId(0)
                .setTitle(context.getString(R.string.self_account_transfer))
                .setDescription(context.getString(R.string.self_account_desc)));
        serviceMenuItems.add(create().setId(1)
                .setTitle(context.getString(R.string.inter_branch_transfer))
                .setDescription(context.getString(R.string.inter_branch_desc))
                .setEnabled(PermissionManager.getInstance().hasPermission("InterBranchTransfer")));
        serviceMenuItems.add(create().setId(2)
                .setTitle(context.getString(R.string.satna_paya_transfer))
                .setDescription(context.getString(R.string.satna_paya_desc))
                .setEnabled(PermissionManager.getInstance().hasPermission("TransferSatnaPaya")));

        // The card transfer entry depends on transferBankCodes. When present, it is also gated by
        // the TransferToShetabCard permission.
        if (AppSession.transferBankCodes.contains("eshqabad"))
            serviceMenuItems.add(create().setId(3)
                    .setTitle(context.getString(R.string.shetab_service_transfer_to_shetab_card))
                    .setDescription(context.getString(R.string.shetab_service_transfer_to_shetab_card_desc))
                    .setEnabled(PermissionManager.getInstance().hasPermission("TransferToShetabCard")));

        return serviceMenuItems;
    }

    /**
     * Full constructor; the three-argument constructor delegates here with default color
     * resources.
     */
    public ServiceMenuItem(String title, String description, int backgroundColor, int textColor, int accentColor, boolean enabled) {
        this.title = title;
        this.description = description;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.enabled = enabled;
    }

    /**
     * Every list item starts from here: title "untitled", empty description, default colors,
     * enabled true and id 0. The list methods always overwrite the title but not always the
     * description.
     */
    public static ServiceMenuItem create() {
        return new ServiceMenuItem("untitled", "", true);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public String getDescription() {
        return description;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setters return this so the list builders can chain them after create().
     */
    public ServiceMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ServiceMenuItem setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public ServiceMenuItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public ServiceMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ServiceMenuItem setId(int id) {
        this.id = id;
        return this;
    }

    public ServiceMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ServiceMenuItem setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
