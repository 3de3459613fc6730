/*
 * Tags the two feeds; each ApiRequest object carries one.
 */
package com.elvoria.gruvr.v11.auto.model

enum class StreamType { NowPlayingFeed, OnDemandStreams }
