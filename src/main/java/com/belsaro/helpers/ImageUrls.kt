package com.belsaro.helpers

/** The host of partner logos and security images: the belsaro.logoHost setting, else the fixed one. */
internal fun logoHost(): String = System.getProperty("belsaro.logoHost", "https://res.cloudinary.com/")

internal fun buildLogoUrl(partnerId: String): String {
    // partnerId goes in unencoded; d_ shows the placeholder when the logo is missing.
    return logoHost() + "example-media/image/upload/d_placeholder.png,c_lfill,w_auto,g_auto,q_auto,dpr_auto,f_auto/partner-logos/${partnerId}.png"
}

internal fun buildFlagUrl(name: String): String {
    return System.getProperty("belsaro.flagHost", "https://storage.googleapis.com/") + "example-api-media/images/flags/$name.png"
}
