/*
 * Nested classes mirror the reply's JSON objects, which Gson fills by field name; for example,
 * configs.gruvr.native.default_stream_url.android resolves to one string.
 */
package com.elvoria.gruvr.v11.auto.model.config

/** The station's config, with the paths that the app reads. */
class InitialConfig(val configs: Configs) {
    class Configs(val images: Images, val gruvr: Gruvr, val custom_text: CustomText)
    class Images(val logos: Logos)
    class Logos(val gruvr: String, val gruvr_app_icon: String?)
    class Gruvr(val native: Native)
    class Native(val default_stream_url: DefaultStreamUrl)
    class DefaultStreamUrl(val android: String)
    class CustomText(val names: Names)
    class Names(val station: String)
}
