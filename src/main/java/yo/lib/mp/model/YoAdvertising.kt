package yo.lib.mp.model

/** Stand-in for the ad networks (not joined here): no ad is ever filled. */
class YoAdvertising
