/*
 * Gson shape of the on-demand reply: streams, each with optional nested items.
 */
package com.elvoria.gruvr.v11.auto.model

class OnDemandStreams(val streams: List<Stream>) {
    class Stream(val id: String, val title: String?, val image: String?, val url: String?, val items: List<Item>?)
    class Item(val id: String, val title: String?, val image: String?, val url: String?)
}
