package yo.lib.mp.model.landscape

/** The surprises menu a landscape adds its own entries to (LandscapeManifest.surpriseMenuUi). */
class SurpriseMenuUi(val children: List<SurpriseMenuItem>?)

class SurpriseMenuItem(val id: String, val label: String, val emoji: String?)
