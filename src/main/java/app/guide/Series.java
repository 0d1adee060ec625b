/*
 * Holds one series of videos as an immutable Serializable record and parses it from JSON in two
 * layouts. Parsing runs through JsonListParser: the array under "series" is read item by item.
 * fromJsonAuto sends each item to the newer layout when media.images.square is an object, and
 * otherwise to the legacy layout. The constructor picks the highest-priority product once from the
 * product list. Equality and hashing depend on id alone.
 */
package app.guide;

import com.fasterxml.jackson.databind.JsonNode;

import fk.ImageKey;

import fi.pridarel.core.cos.other.OnlineRights;

import fi.telbetra.network.mcc.v1.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.time.JsonListParser;
import app.time.TimeUtils;

import kotlin.Pair;

public class Series implements Serializable {
    public final int id;
    public final String title;
    public final String description;
    public final Map<ImageKey, String> images;
    public final Map<ImageKey, String> squareImages;
    public final int videoCount;
    public final int premium;
    public final int internalclass;
    public final int episodeCount;
    public final int clipCount;
    public final int liveStreamCount;
    public final int weight;
    public final ArrayList<Product> products;
    /**
     * Computed once in the constructor from products, so later changes to that list do not update
     * it.
     */
    public final Product product; // Highest priority product
    public final boolean sequenceReversed;
    /**
     * Null when the JSON had no library value or an empty one.
     */
    public final String library;
    public final String urlAlias;

    public Series(int id,
                  String title,
                  String description,
                  Map<ImageKey, String> images,
                  Map<ImageKey, String> squareImages,
                  int videoCount,
                  int premium,
                  int internalclass,
                  int episodeCount,
                  int clipCount,
                  int liveStreamCount,
                  int weight,
                  ArrayList<Product> products,
                  boolean sequenceReversed,
                  String library,
                  String urlAlias) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.images = images;
        this.squareImages = squareImages;
        this.videoCount = videoCount;
        this.premium = premium;
        this.internalclass = internalclass;
        this.episodeCount = episodeCount;
        this.clipCount = clipCount;
        this.liveStreamCount = liveStreamCount;
        this.weight = weight;
        this.products = products;
        this.product = OnlineRights.highestPriorityProduct(products);
        this.sequenceReversed = sequenceReversed;
        this.library = library;
        this.urlAlias = urlAlias;
    }

    /**
     * path() yields a missing node rather than null, so an item with no media or images falls
     * through to the legacy parser.
     */
    private static Series fromJsonAuto(JsonNode node) {
        if (node.path("media").path("images").path("square").isObject()) {
            return parseSeries(node);
        } else {
            return parseLegacySeries(node);
        }
    }

    /**
     * Both product parsers build a Product from the node's text, using an empty string when the
     * node is missing or null.
     */
    private static Product parseProduct(JsonNode node) {
        return new Product(node.asText(""));
    }

    private static Product parseNewProduct(JsonNode node) {
        return new Product(node.asText(""));
    }

    /**
     * Pairs the parsed series list with the hits total read from the same node, so a caller can
     * page through results.
     */
    private static Pair<List<Series>, Integer> parsePagedSeries(JsonNode node) {
        return new Pair<>(parseSeriesList(node), parseHits(node));
    }

    private static List<Series> parseSeriesList(JsonNode node) {
        return JsonListParser.parseNodeList(node.path("series"), Series::fromJsonAuto);
    }

    public static List<Series> parseSeriesJson(String json) {
        return JsonListParser.parseJsonList(json, Series::parseSeriesList);
    }

    /**
     * Defaults to 0 when hits is absent or cannot be read as an int.
     */
    private static int parseHits(JsonNode node) {
        return node.path("hits").asInt(0);
    }

    /**
     * Legacy layout reads title, a flat media.images size map, a top-level videoCount and weight.
     * squareImages is passed as null, so callers must handle a null square map. A missing id or
     * internalclass defaults to -1, and missing counts default to 0.
     */
    private static Series parseLegacySeries(JsonNode node) {
        final JsonNode videoCounts = node.path("video_counts");
        final String library = node.path("library").asText("");

        // Unlike library, an absent url_alias stays an empty string rather than becoming null.
        final String urlAlias = node.path("url_alias").asText("");
        // Only a sequence_reversed value of exactly 1 marks the order as reversed; 0, a missing
        // value or any other number leaves it false.
        return new Series(
                node.path("id").asInt(-1),
                node.path("title").asText(""),
                node.path("description").asText(""),
                TimeUtils.parseSizeMap(node.path("media").path("images")),
                null,
                node.path("videoCount").asInt(0),
                node.path("premium").asInt(0),
                node.path("internalclass").asInt(-1),
                videoCounts.path("episode").asInt(0),
                videoCounts.path("clip").asInt(0),
                videoCounts.path("live").asInt(0),
                node.path("weight").asInt(0),
                JsonListParser.parseItemList(node.path("products"), Series::parseProduct),
                node.path("sequence_reversed").asInt(0) == 1,
                library.isEmpty() ? null : library,
                urlAlias
        );
    }

    /**
     * Newer layout reads name instead of title, separate thumbnail and square size maps, the total
     * from video_counts.all, and weight from a nested importance entry. Other defaults match the
     * legacy parser.
     */
    private static Series parseSeries(JsonNode node) {
        final JsonNode videoCounts = node.path("video_counts");
        final String library = node.path("library").asText("");

        final String urlAlias = node.path("url_alias").asText("");
        return new Series(
                node.path("id").asInt(-1),
                node.path("name").asText(""),
                node.path("description").asText(""),
                TimeUtils.parseSizeMap(node.path("media").path("images").path("thumbnail")),
                TimeUtils.parseSizeMap(node.path("media").path("images").path("square")),
                videoCounts.path("all").asInt(0),
                node.path("premium").asInt(0),
                node.path("internalclass").asInt(-1),
                videoCounts.path("episode").asInt(0),
                videoCounts.path("clip").asInt(0),
                videoCounts.path("live").asInt(0),
                node.path("importance").path("ruutu").asInt(0),
                JsonListParser.parseItemList(node.path("products"), Series::parseNewProduct),
                node.path("sequence_reversed").asInt(0) == 1,
                library.isEmpty() ? null : library,
                urlAlias
        );
    }

    /**
     * Returns the series list together with the hits total, using the same per-item layout routing
     * as parseSeriesJson.
     */
    public static Pair<List<Series>, Integer> parsePagedSeriesJson(String json) {
        return JsonListParser.parseJsonList(json, Series::parsePagedSeries);
    }

    /**
     * Two series are equal whenever their ids match, even if titles or counts differ; hashCode
     * returns the id so the two agree.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        //noinspection ConstantConditions
        return id == ((Series) o).id;
    }

    @Override public int hashCode() {
        return id;
    }

    /**
     * For id 12 and title News this gives Series<12,"News">.
     */
    @Override
    public String toString() {
        return Series.class.getSimpleName() + "<" + id + ",\"" + title + "\">";
    }
}
