/*
 * Registers span factories for node classes and the visitors that walk a parsed markdown tree into
 * the visitor's text builder, then adjusts the TextView around setText. Most visitors record the
 * builder length, render their children and store node-specific values in the render props. They
 * then call addSpans from the recorded start, so the factories read the props set for that node.
 * Block-level nodes are bracketed by blockStart and blockEnd. Link and Image nodes both go through
 * renderLinkOrImage, and text listeners learn each literal and its start offset.
 */
package markdown.render;

import markdown.spans.CodeFactory;
import markdown.spans.DocumentFactory;
import markdown.spans.EmphasisFactory;
import markdown.spans.HardLineBreakFactory;
import markdown.spans.HeadingFactory;
import markdown.spans.LinkDestinationFactory;
import markdown.spans.LinkFactory;
import markdown.spans.ListItemFactory;
import markdown.spans.ParagraphFactory;

import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;

import markdown.util.LinkSpanHelper;
import markdown.util.TextViewHelper;

import java.util.ArrayList;
import java.util.List;

import markdown.image.LinkProps;

import markdown.node.Block;
import markdown.node.BlockQuote;
import markdown.node.Code;
import markdown.node.Document;
import markdown.node.Emphasis;
import markdown.node.HardLineBreak;
import markdown.node.Heading;
import markdown.node.Image;
import markdown.node.Link;
import markdown.node.LinkDestination;
import markdown.node.ListItem;
import markdown.node.Node;
import markdown.node.OrderedList;
import markdown.node.Paragraph;
import markdown.node.Placeholder;
import markdown.node.SoftLineBreak;
import markdown.node.StrongEmphasis;
import markdown.node.TaskListItem;
import markdown.node.Text;
import markdown.node.ThematicBreak;

import markdown.core.AbstractMarkwonPlugin;
import markdown.core.MarkwonVisitor;
import markdown.core.ParserSetup;
import markdown.core.RenderProps;
import markdown.core.SpanFactory;
import markdown.core.MarkwonConfiguration;

public class MarkdownRenderPlugin extends AbstractMarkwonPlugin {

    /**
     * The constructor is protected, so outside subclasses this is how instances are made.
     */
    public static MarkdownRenderPlugin create() {
        return new MarkdownRenderPlugin();
    }

    /**
     * The start is taken before any child renders, so the document span covers everything this
     * visit appends.
     */
    private static void registerDocument(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Document.class, new MarkwonVisitor.NodeVisitor<Document>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Document document) {

                final int length = visitor.length();

                visitor.visitChildren(document);

                // just add non-block level spans
                visitor.addSpans(document, length);
            }
        });
    }

    private static void registerHeading(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Heading.class, new MarkwonVisitor.NodeVisitor<Heading>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Heading heading) {
                // The start is recorded after blockStart, so whatever blockStart appends stays
                // outside the heading span.
                visitor.blockStart(heading);

                final int start = visitor.length();

                visitor.visitChildren(heading);

                // The level is stored after the children render and just before addSpans, where
                // the heading factory reads it.
                SpanKeys.headingLevel.set(visitor.renderProps(), heading.getLevel());

                visitor.addSpans(heading, start);
                visitor.blockEnd(heading);
            }
        });
    }

    private static void registerCode(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Code.class, new MarkwonVisitor.NodeVisitor<Code>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Code code) {
                // The span covers the padding too: literal "ab" yields four characters.
                final int start = visitor.length();

                // literal is padded with non-breaking spaces on both sides
                visitor.builder()
                        .append('\u00a0')
                        .append(code.getLiteral())
                        .append('\u00a0');

                visitor.addSpans(code, start);
            }
        });
    }

    private static void registerEmphasis(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Emphasis.class, new MarkwonVisitor.NodeVisitor<Emphasis>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Emphasis emphasis) {

                // Emphasis is treated as a block, so it gets blockStart and blockEnd around its
                // span.
                visitor.blockStart(emphasis);

                final int length = visitor.length();

                visitor.visitChildren(emphasis);

                visitor.addSpans(emphasis, length);

                visitor.blockEnd(emphasis);
            }
        });
    }

    private static void registerStrongEmphasis(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(StrongEmphasis.class, new SimpleNodeVisitor());
    }

    /**
     * Not static, because the visitor reads this plugin's listeners.
     */
    @SuppressWarnings("ConstantConditions")
    private void registerText(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Text.class, new MarkwonVisitor.NodeVisitor<Text>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Text text) {
                final String literal = text.getLiteral();

                visitor.builder().append(literal);

                // Offsets are computed only when a listener is present.
                if (!listeners.isEmpty()) {
                    final int length = visitor.length();
                    // After appending, the start is the new length minus the literal: a 10-char
                    // builder plus "abc" gives length 13 and start 10.
                    final int start = length - literal.length();
                    for (TextVisitor v : listeners) {
                        v.visit(visitor, literal, start);
                    }
                }
            }
        });
    }

    private static void registerLink(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Link.class, new MarkwonVisitor.NodeVisitor<Link>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Link link) {

                // The destination goes in as info and the title as the literal, and
                // renderLinkOrImage highlights them into their own block.
                renderLinkOrImage(
                        visitor,
                        link.getDestination(),
                        link.getTitle(),
                        link
                );
            }
        });
    }

    private static void registerLinkDestination(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(LinkDestination.class, new MarkwonVisitor.NodeVisitor<LinkDestination>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull LinkDestination linkDestination) {
                // Children render first; the destination is stored only afterwards, just before
                // the spans are built from start.
                final int start = visitor.length();
                visitor.visitChildren(linkDestination);
                String destination = linkDestination.getDestination();
                SpanKeys.linkDestination.set(visitor.renderProps(), destination);
                visitor.addSpans(linkDestination, start);
            }
        });
    }


    private static void registerImage(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Image.class, new MarkwonVisitor.NodeVisitor<Image>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Image image) {

                // Images pass null info and their destination as the literal.
                renderLinkOrImage(
                        visitor,
                        null,
                        image.getDestination(),
                        image
                );
            }
        });
    }

    // highlighted text is wrapped into non-breaking spaces and placed in its own block
    static void renderLinkOrImage(@NonNull MarkwonVisitor visitor, String info, String literal, @NonNull Node node) {
        // The start follows blockStart, so the span covers the leading nbsp and newline, the
        // highlighted output, any newline ensureNewLine adds and the trailing nbsp.
        visitor.blockStart(node);

        final int length = visitor.length();

        visitor.builder()
                .append('\u00a0').append('\n')
                .append(visitor.configuration().syntaxHighlight().highlight(info, literal));

        visitor.ensureNewLine();

        visitor.builder().append('\u00a0');

        // Info is stored before addSpans so this node's factory can read it; images store null.
        SpanKeys.codeBlockInfo.set(visitor.renderProps(), info);

        visitor.addSpans(node, length);
        visitor.blockEnd(node);
    }

    private static void registerPlaceholderSpan(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Placeholder.class, new MarkwonVisitor.NodeVisitor<Placeholder>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Placeholder placeholder) {
                // Without a Placeholder factory, the children render with no span at all.
                final SpanFactory factory = visitor.configuration().spanFactories().get(Placeholder.class);
                if (factory == null) {
                    visitor.visitChildren(placeholder);
                } else {
                    // The length is taken before the children render, so the span can start at the
                    // placeholder's first character.
                    final int currentLength = visitor.length();
                    visitor.visitChildren(placeholder);

                    final int lengthNow = visitor.length();

                    // if length not changed, we want to forcefully insert the char placeholder
                    if (currentLength == lengthNow) {
                        visitor.builder().append('\ufffc');
                    }

                    final MarkwonConfiguration configuration = visitor.configuration();

                    // The placeholder is treated as an image when its parent is a LinkDestination.
                    final boolean isImage = placeholder.getParent() instanceof LinkDestination;
                    // The raw destination is run through the configured imageUrlProcessor before
                    // being stored.
                    final String destination = configuration
                            .imageUrlProcessor()
                            .process(placeholder.getDestination());

                    final RenderProps renderProps = visitor.renderProps();
                    LinkProps.destination.set(renderProps, destination);
                    LinkProps.image.set(renderProps, isImage);
                    // The title is always set to null for placeholders.
                    LinkProps.title.set(renderProps, null);

                    // Spans from the factory are set directly from currentLength instead of
                    // through addSpans, so the range includes the inserted placeholder char when
                    // the children produced nothing.
                    visitor.setSpan(
                            currentLength,
                            factory.getSpans(configuration, renderProps)
                    );
                }
            }
        });
    }


    /**
     * Paragraphs get no blockStart or blockEnd; only their span range is recorded.
     */
    @SuppressWarnings("ConstantConditions")
    private static void registerParagraph(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(Paragraph.class, new MarkwonVisitor.NodeVisitor<Paragraph>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull Paragraph paragraph) {

                final int length = visitor.length();

                visitor.visitChildren(paragraph);

                visitor.addSpans(paragraph, length);
            }
        });
    }

    private static void registerListItem(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(ListItem.class, new MarkwonVisitor.NodeVisitor<ListItem>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull ListItem listItem) {

                // The start is taken before the children render, so the item span covers the whole
                // item.
                final int length = visitor.length();

                visitor.visitChildren(listItem);
                // Only the direct parent decides between ordered and bullet.
                final Block parent = listItem.getParent();
                if (parent instanceof OrderedList) {
                    final OrderedList orderedList = (OrderedList) parent;
                    // The number is read from the list, then the list's start number is
                    // incremented, so a list starting at 3 numbers its items 3, 4, 5. This mutates
                    // the parsed tree, so visiting the same list again continues from where it
                    // stopped.
                    final int number = orderedList.getStartNumber();
                    SpanKeys.listItemType.set(visitor.renderProps(), SpanKeys.ListItemType.ORDERED);
                    SpanKeys.orderedListItemNumber.set(visitor.renderProps(), number);

                    orderedList.setStartNumber(orderedList.getStartNumber() + 1);


                } else {
                    SpanKeys.listItemType.set(visitor.renderProps(), SpanKeys.ListItemType.BULLET);
                    // Bullet items store their nesting depth instead of a number.
                    SpanKeys.bulletListItemLevel.set(visitor.renderProps(), countListItemDepth(listItem));
                }

                visitor.addSpans(listItem, length);

                // Every item but the last of its parent forces a trailing newline.
                if (visitor.hasNext(listItem)) {
                    visitor.ensureNewLine();
                }
            }
        });
    }

    /**
     * Counts ListItem ancestors, not the node itself: a top-level item gives 0 and an item inside
     * another item gives 1. Other ancestors, such as the lists, are skipped.
     */
    private static int countListItemDepth(@NonNull Node node) {
        int count = 0;
        Node n = node.getParent();
        while (n != null) {
            if (n instanceof ListItem) {
                count++;
            }
            n = n.getParent();
        }
        return count;
    }

    /**
     * A hard line break renders as a single nbsp in its own block, with spans covering just that
     * character.
     */
    private static void registerNbspBreak(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(HardLineBreak.class, new MarkwonVisitor.NodeVisitor<HardLineBreak>() {

            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull HardLineBreak hardLineBreak) {
                visitor.blockStart(hardLineBreak);
                final int length = visitor.length();
                visitor.builder().append('\u00A0');

                visitor.addSpans(hardLineBreak, length);
                visitor.blockEnd(hardLineBreak);
            }
        });
    }


    private static void registerSoftLineBreak(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(SoftLineBreak.class, new MarkwonVisitor.NodeVisitor<SoftLineBreak>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull SoftLineBreak softLineBreak) {
                // A soft break becomes a plain space and gets no span.
                visitor.builder().append(' ');
            }
        });
    }


    private static void registerOrderedList(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(OrderedList.class, new SimpleNodeVisitor());
    }

    private static void registerThematicBreak(@NonNull MarkwonVisitor.Builder builder) {
        // No characters and no spans are added for thematic breaks.
        builder.on(ThematicBreak.class, new MarkwonVisitor.NodeVisitor<ThematicBreak>() {

            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull ThematicBreak thematicBreak) {
                // just ensure that horizontal line is surrounded by line breaks (as in block context)
                visitor.ensureNewLine();
            }
        });
    }


    private static void registerBlockQuote(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(BlockQuote.class, new MarkwonVisitor.NodeVisitor<BlockQuote>() {
            @Override
            public void visit(@NonNull MarkwonVisitor visitor, @NonNull BlockQuote blockQuote) {

                // A quote counts as tight only inside a checked task item; tight quotes skip
                // blockStart and blockEnd.
                final boolean tight = MarkdownRenderPlugin.isTightList(blockQuote);
                if (!tight) {
                    visitor.blockStart(blockQuote);
                }
                final int length = visitor.length();

                visitor.visitChildren(blockQuote);

                // set marker to pass tight state
                SpanKeys.paragraphIsInTightList.set(visitor.renderProps(), tight);

                visitor.addSpans(blockQuote, length);

                if (!tight) {
                    visitor.blockEnd(blockQuote);
                }
            }
        });
    }

    /**
     * True only when the grandparent is a checked TaskListItem; a missing parent or any other
     * grandparent gives false.
     */
    private static boolean isTightList(@NonNull BlockQuote blockQuote) {
        final Node parent = blockQuote.getParent();
        if (parent != null) {
            final Node grandParent = parent.getParent();
            if (grandParent instanceof TaskListItem) {
                return ((TaskListItem) grandParent).isChecked();
            }
        }
        return false;
    }

    @Override
    public void configureParser(ParserSetup.Builder builder) {
        // One LinkFactory instance serves both Link and Image nodes.
        final LinkFactory linkFactory = new LinkFactory();
        builder
                .add(Paragraph.class, new ParagraphFactory())
                .add(Document.class, new DocumentFactory())
                .add(Emphasis.class, new EmphasisFactory())
                .add(Code.class, new CodeFactory())
                .add(Link.class, linkFactory)
                .add(Image.class, linkFactory)
                .add(ListItem.class, new ListItemFactory())
                .add(Heading.class, new HeadingFactory())
                .add(LinkDestination.class, new LinkDestinationFactory())
                .add(HardLineBreak.class, new HardLineBreakFactory());
    }

    /**
     * Each node class gets one visitor; registerText needs the instance, and the rest are static.
     */
    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        registerText(builder);
        registerParagraph(builder);
        registerDocument(builder);

        registerEmphasis(builder);
        registerCode(builder);

        registerLink(builder);
        registerImage(builder);
        registerPlaceholderSpan(builder);

        registerStrongEmphasis(builder);

        registerOrderedList(builder);
        registerListItem(builder);
        registerNbspBreak(builder);
        registerHeading(builder);
        registerSoftLineBreak(builder);
        registerThematicBreak(builder);
        registerBlockQuote(builder);
        registerLinkDestination(builder);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView) {
        // LinkMovementMethod is installed only while linkMovementEnabled is false and the view has
        // no movement method yet, so an existing one is kept.
        if (!linkMovementEnabled) {
            if (textView.getMovementMethod() == null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void afterSetText(@NonNull TextView textView, @NonNull Spanned spanned) {

        // The view helper runs for every text; link spans are handled only when the text is
        // Spannable.
        TextViewHelper.apply(textView, spanned);

        if (spanned instanceof Spannable) {
            LinkSpanHelper.apply((Spannable) spanned, textView);
        }
    }

    /**
     * Callback for each Text literal, invoked right after the literal is appended.
     */
    public interface TextVisitor {
        /**
         * @param visitor   the visitor that rendered the text
         * @param string    current string that is being visited (allocated by {@link Text}
         *                  visitor)
         * @param stringPos start position of the string in the builder
         */
        void visit(@NonNull MarkwonVisitor visitor, @NonNull String string, int stringPos);
    }

    protected MarkdownRenderPlugin() {
    }

    /**
     * Starts empty; the Text visitor skips offset work until this holds a listener.
     */
    private final List<TextVisitor> listeners = new ArrayList<>(0);
    /**
     * Defaults to false, which makes beforeSetText install LinkMovementMethod.
     */
    private boolean linkMovementEnabled;
}
