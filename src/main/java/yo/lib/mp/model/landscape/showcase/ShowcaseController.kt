package yo.lib.mp.model.landscape.showcase

import yo.lib.mp.model.YoModel

/** The landscape showcase of the app: the model's repository. */
class ShowcaseController {
    /**
     * Keeps no state of its own. Each call reads the repository held by YoModel.
     */
    fun getRepository(): LandscapeShowcaseRepository = YoModel.showcaseRepo
}
