package yo.lib.mp.model.landscape

/** What a landscape's files say of it: its type ("picture" for a still photo) and the surprises its menu offers. */
class LandscapeManifest(val type: String?, val surpriseMenuUi: SurpriseMenuUi?)

/** The surprises menu a landscape adds its own entries to. */
class SurpriseMenuUi(val children: List<SurpriseMenuItem>?)

class SurpriseMenuItem(val id: String, val label: String, val emoji: String?)
