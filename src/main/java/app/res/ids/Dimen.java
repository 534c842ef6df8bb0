/*
 * Declares fixed integer identifiers for dimension entries, one static final int per name. They
 * cover a drawer elevation, compat button insets, paddings and corner size, and notification icon
 * sizes, margins, paddings and text sizes. The class holds no state and computes nothing at
 * runtime. Being compile-time constants, the values are copied into callers when those are
 * compiled.
 */
package app.res.ids;

public final class Dimen {
    /**
     * Listed first but numerically one above compat_notification_large_icon_max_width, so
     * declaration order here does not follow value order.
     */
    public static final int def_drawer_elevation = 2131099750;
    public static final int compat_button_inset_horizontal_material = 2131099743;
    public static final int compat_button_inset_vertical_material = 2131099744;
    public static final int compat_button_padding_horizontal_material = 2131099745;
    public static final int compat_button_padding_vertical_material = 2131099746;
    public static final int compat_control_corner_material = 2131099747;
    public static final int compat_notification_large_icon_max_height = 2131099748;
    public static final int compat_notification_large_icon_max_width = 2131099749;
    /**
     * From here to notification_top_pad_large_text the fifteen values are consecutive, each one
     * greater than the entry before it.
     */
    public static final int notification_action_icon_size = 2131100088;
    public static final int notification_action_text_size = 2131100089;
    public static final int notification_big_circle_margin = 2131100090;
    public static final int notification_content_margin_start = 2131100091;
    public static final int notification_large_icon_height = 2131100092;
    public static final int notification_large_icon_width = 2131100093;
    public static final int notification_main_column_padding_top = 2131100094;
    public static final int notification_media_narrow_margin = 2131100095;
    public static final int notification_right_icon_size = 2131100096;
    public static final int notification_right_side_padding_top = 2131100097;
    public static final int notification_small_icon_background_padding = 2131100098;
    public static final int notification_small_icon_size_as_large = 2131100099;
    public static final int notification_subtext_size = 2131100100;
    public static final int notification_top_pad = 2131100101;
    public static final int notification_top_pad_large_text = 2131100102;
}
