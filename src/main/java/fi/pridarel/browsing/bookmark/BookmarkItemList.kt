/*
 * Named list type that the item-listing endpoint's JSON array is read into.
 */
package fi.pridarel.browsing.bookmark

class BookmarkItemList() : ArrayList<BookmarkResponseItem>()
