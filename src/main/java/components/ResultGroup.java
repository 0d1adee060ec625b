/*
 * A labelled component holding the children ComponentResolver parsed from its nested "components"
 * array.
 */
package components;

import formatting.Formatter;

import java.util.List;

/** A group of components shown together. */
public class ResultGroup extends Component {
    public final List<Component> components;

    public ResultGroup(CharSequence label, Formatter formatter, List<Component> components) {
        super(label, formatter);
        this.components = components;
    }
}
