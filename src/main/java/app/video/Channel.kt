/*
 * Turns a JSON channel listing into Channel objects that can stand in wherever a Programme is
 * expected. The companion parser reads the "channels" array and builds each Channel from one node,
 * with fallbacks and defaults. Because the constructor is private, that parser is the only way to
 * create one. Most Programme members return fixed placeholders; a channel's real data is its name,
 * images, live stream id, stream preference, products and description.
 */
package app.video

import fk.ImageKey
import com.fasterxml.jackson.databind.JsonNode
import fi.pridarel.core.cos.other.OnlineRights
import fi.telbetra.network.mcc.v1.Product
import app.time.JsonListParser
import app.time.parseSizeMap

class Channel private constructor(
  private val channelId: Int,
  override val name: String,
  private val logoImages: Map<ImageKey, String>,
  private val images: Map<ImageKey, String>,
  val liveStreamId: Int,
  private val preferLiveStream: Boolean,
  val belongsToProducts: List<Product>?,
  private val description: String,
) : Programme {
  /**
   * The live stream id doubles as the playable video id, so a channel parsed without "mxmlc_nid"
   * reports -1 here.
   */
  override val readyVideoId: Int
    get() = liveStreamId

  override val title: String
    get() = ""

  override val onlineRights: List<OnlineRights>
    get() = emptyList()

  override val isLocked: Boolean
    get() = false

  override val isPremium: Boolean
    get() = false

  override fun hasFreeRights(): Boolean {
    // A channel without products is free; otherwise product 2687403 must be among them.
    if (belongsToProducts.isNullOrEmpty()) {
      return true
    }
    return belongsToProducts.any { it.productId == "2687403"}
  }

  val name2: String
    get() = name

  /**
   * Zero counts as a stream; only the parser's -1 default (key missing or not numeric) means none.
   */
  val hasLiveStream: Boolean
    get() = liveStreamId > -1

  val isPreferLiveStream: Boolean
    get() = preferLiveStream

  /**
   * Equality and hashCode use the same five fields and ignore images, logo images and description,
   * so channels that differ only there are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    val channel = other as Channel

    if (channelId != channel.channelId) return false
    if (liveStreamId != channel.liveStreamId) return false
    if (preferLiveStream != channel.preferLiveStream) return false
    if (name != channel.name) return false
    return belongsToProducts == channel.belongsToProducts
  }

  override fun hashCode(): Int {
    var result = channelId
    result = 31 * result + name.hashCode()
    result = 31 * result + liveStreamId
    result = 31 * result + (if (preferLiveStream) 1 else 0)
    result = 31 * result + (belongsToProducts?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return String.format("Channel[%s]", name)
  }

  /**
   * These overrides return fixed placeholders (empty text, -1, false), since the parser reads no
   * date, duration, age limit or series for a channel.
   */
  override val dateText: String
    get() = ""

  override val durationMillis: Long
    get() = -1

  override val ageLimit: Int
    get() = -1

  override val isRestricted: Boolean
    get() = false

  override val seriesId: Int
    get() = -1

  override val displayName: String
    get() = name

  override val isHidden: Boolean
    get() = false

  override val description2: String
    get() = description

  companion object ChannelParser {
    fun parseChannels(json: String): ArrayList<Channel> {
      return JsonListParser.parse(json) { parseChannelList(it) }
    }

    private fun parseChannelList(node: JsonNode): ArrayList<Channel> {
      return JsonListParser.parseItemList(node.path("channels")) { parseChannel(it) }
    }

    private fun parseChannelNode(node: JsonNode): Channel {
      // Images come from media_v3.images.Main; the media.images.main path (lower-case key) is used
      // only when that map is empty.
      val externalMainImagesNode: JsonNode = node.path("media_v3").path("images").path("Main")
      var images: Map<ImageKey, String> = parseSizeMap(externalMainImagesNode)
      if (images.isEmpty()) {
        val mainImagesNode: JsonNode = node.path("media").path("images").path("main")
        images = parseSizeMap(mainImagesNode)
      }
      // Absent keys yield Jackson's missing node, so asInt(-1) falls back to -1 and asText() gives
      // an empty string.
      val channelId: Int = node.path("id").asInt(-1)
      val name: String = node.path("name").asText()
      val logoImagesNode: JsonNode = node.path("logo_images")
      val logoImages: Map<ImageKey, String> = parseSizeMap(logoImagesNode)
      val liveStreamId: Int = node.path("mxmlc_nid").asInt(-1)
      // True only for the exact mode text "channel_simulcast_video_node"; a missing key compares
      // "" and gives false.
      val preferLiveStream: Boolean =
        ("channel_simulcast_video_node" == node.path("ruutu_list_link_mode").asText(""))
      val belongsToProductsNode: JsonNode = node.path("belongs_to_products")
      // The parser passes a non-null list here, so hasFreeRights reaches its empty-list case for a
      // channel with no products entry and treats it as free.
      val belongsToProducts: ArrayList<Product> = JsonListParser.parseItemList(belongsToProductsNode, ChannelParser::parseProduct)
      val description: String = node.path("description").asText("")
      return Channel(
        channelId,
        name,
        logoImages,
        images,
        liveStreamId,
        preferLiveStream,
        belongsToProducts,
        description
      )
    }

    private fun parseChannel(node: JsonNode): Channel {
      return parseChannelNode(node)
    }

    private fun parseProduct(node: JsonNode): Product {
      // Each entry of belongs_to_products is read as a bare scalar, and its text becomes the
      // product id.
      val productId = node.asText("")
      return Product(productId)
    }
  }
}
