/*
 * Declares three public static final int constants in an abstract class with no other members.
 */
package androidx.fragment;

public abstract class R$id {

    public static final int fragment_container_view_tag             = 2131296520;
    public static final int special_effects_controller_view_tag     = 2131296750;
    public static final int visible_removing_fragment_view_tag      = 2131296925;

}
