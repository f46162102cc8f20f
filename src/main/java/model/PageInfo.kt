package model

/** Page numbers for one pager slot: totalPages pages in all, pageSize page numbers a slot. */
class PageInfo(@JvmField val totalPages: Int, @JvmField val pageSize: Int)
