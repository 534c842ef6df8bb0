/*
 * Declares three fixed integer constants named as fragment view tags; nothing here computes or
 * changes them.
 */
package app.fragment;

public final class FragmentViewTags {
   public static final int fragment_container_view_tag = 2131231017;
   public static final int special_effects_controller_view_tag = 2131231387;
   public static final int visible_removing_fragment_view_tag = 2131231548;
}
