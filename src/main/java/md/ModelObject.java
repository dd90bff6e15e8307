package md;

import yo.lib.mp.gl.landscape.actor.LandscapeActor;

/** An object of the landscape's model; its view is the actor that shows it. */
public interface ModelObject {
    LandscapeActor getView();
}
