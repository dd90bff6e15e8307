package yo.lib.mp.model.landscape.showcase

/** The landscape showcase (groups of landscapes offered by the server). */
class LandscapeShowcaseRepository
