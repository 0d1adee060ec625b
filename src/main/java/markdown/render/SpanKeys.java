/*
 * Declares the RenderProperty keys that the markdown visitors set in the render props just before
 * adding a node's spans. Span factories read per-node values from them, such as list type and
 * number, heading level, destination, tight state and code info.
 */
package markdown.render;

import markdown.core.RenderProperty;

public abstract class SpanKeys {

    public static final RenderProperty<ListItemType> listItemType = RenderProperty.create("list-item-type");

    /**
     * List nest level. Level which count child-in-child. Starting from `0`
     */
    public static final RenderProperty<Integer> bulletListItemLevel = RenderProperty.create("bullet-list-item-level");

    public static final RenderProperty<Integer> orderedListItemNumber = RenderProperty.create("ordered-list-item-number");

    public static final RenderProperty<Integer> headingLevel = RenderProperty.create("heading-level");



    public static final RenderProperty<String> linkDestination = RenderProperty.create("link-destination");


    /**
     * Marks whether the rendered node is in tight list scope.
     */
    public static final RenderProperty<Boolean> paragraphIsInTightList = RenderProperty.create("paragraph-is-in-tight-list");

    public static final RenderProperty<String> codeBlockInfo = RenderProperty.create("code-block-info");


    /**
     * Chosen per list item by whether its direct parent is an OrderedList.
     */
    public enum ListItemType {
        BULLET, ORDERED
    }

}
