package fi.telbetra.network.structure

/**
 * @param page_id id tells which page this action relates to
 */
class PageAction(val page_id : String): Action()
