package kz.garravan;

/**
 * Attribute sets read with obtainStyledAttributes, in place of generated R.styleable arrays.
 */
public final class Styleable {

    /**
     * ListItemView: 0 title (string), 1 value (string), 2 image (drawable), 3 value text
     * appearance (style), 4 show image (boolean). The attrs are declared in this order in
     * res/values/widgets.xml, so their ids ascend as obtainStyledAttributes needs.
     */
    public static final int[] ListItem = {
            R.attr.listItemTitle,
            R.attr.listItemValue,
            R.attr.listItemImage,
            R.attr.listItemValueAppearance,
            R.attr.listItemShowImage
    };

    private Styleable() {
    }
}
