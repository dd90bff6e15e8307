/*
 * Builds a seasonal scene on a fixed-size landscape config. The scene has a season book of sprite
 * parts holding a sun, birds, a village layer (ground, fences, balloons, clouds, a tree, a pond)
 * and parallax bounds, plus a foreground part and a hand-built navigation graph. `doInit` must run
 * first because the later hooks use its `lateinit` fields: `doAfterInit` may draw the graph into
 * the village container, and `doLayout` sets the mesh from the vector scale. Play changes and
 * disposal are forwarded to the wind model.
 */
package app.landscape

import balloon.BalloonsPart
import navigation.NavGraph
import ui.FontSource
import wind.WindModel
import render.mesh.MeshConfig
import render.mesh.Vec2
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.Line
import text.TextFieldFactory
import text.TextFormat
import base.FloatPoint
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import yo.lib.mp.gl.landscape.parts.BirdsPart
import yo.lib.mp.gl.landscape.parts.ForegroundPart
import yo.lib.mp.gl.landscape.parts.GroundPart
import yo.lib.mp.gl.landscape.parts.SnowMaterialPart
import yo.lib.mp.gl.landscape.parts.SpriteTreeSeasonBook
import parallax.ParallaxBounds

class SeasonalLandscape() : Landscape() {
	/**
	 * Created in `doInit`, so `doDispose` or `doPlayChange` before that throws
	 * `UninitializedPropertyAccessException`.
	 */
	private lateinit var windModel : WindModel
	lateinit var foreground : ForegroundPart
	lateinit var balloons: BalloonsPart
	lateinit var life: VillageLandscape

	/**
	 * Defaults to true, so the graph overlay is drawn unless this is cleared before `doAfterInit`.
	 */
	var debugEnabled = true

	/**
	 * Draws each edge as a faint white line and each node as a circle labelled with its id.
	 * `checkNotNull` throws `IllegalStateException` if the graph, an edge or an edge's end node is
	 * missing.
	 */
	private fun addDebugGraphics(d: DisplayContainer) {
		val graph = getConfig().landscape.getNavGraph()
		checkNotNull(graph)
		val edgeCount = graph.getEdgeCount()
		for (i in 0 until edgeCount) {
			val e = graph.getEdge(i)
			checkNotNull(e)
			val start = graph.getNode(e.fromId())
			checkNotNull(start)
			val fromA = start.position()
			val end = graph.getNode(e.toId())
			checkNotNull(end)
			val toA = end.position()
			val g = Line()
			g.setColor(0xffffff)
			g.setAlpha(.2f)
			// A node's y is treated as depth and projected at ground height 0, the same mapping
			// used for node positions below.
			g.setStart(Vec2(getProjector().projectX(fromA.x, fromA.y), getProjector().projectY(0f, fromA.y)))
			g.setEnd(Vec2(getProjector().projectX(toA.x, toA.y), getProjector().projectY(0f, toA.y)))
			g.setThickness(1f)
			val actor = LandscapeActor(getConfig(), g)
			actor.name = "debug_edge"
			d.addChild(actor)
		}
		val set = graph.getNodeEntries()
		set.forEach {
			val node = it.value
			val v = node.position()
			val c = Circle()
			c.setColor(0xffffff)
			c.setAlpha(.4f)
			c.setRadius(10f)
			val actor = LandscapeActor(getConfig(), c)
			actor.name = "debug_node"
			actor.setZOrderUpdateEnabled(true)
			// Node x becomes world X and node y becomes world Z, with world Y fixed at 0.
			actor.setWorldX(v.x)
			actor.setWorldY(0f)
			actor.setWorldZ(v.y)
			d.addChild(actor)

			val format = TextFormat(FontSource.defaultFont(), 15)
			val textField = TextFieldFactory.create(format)

			textField.setText(it.key.toString())
			// With radius 10, the label sits about 5 left and 7.5 up from the circle's origin.
			textField.setX(-(c.getRadius() / 2).toFloat())
			textField.setY((-(c.getRadius() * 6 / 8)).toFloat())
			textField.pivotY = c.pivotY
			textField.setColor(0)
			textField.setAlpha(1f)
			textField.validate()
			actor.addChild(textField)

		}
	}

	override fun doDispose() {
		windModel.dispose()
		super.doDispose()

	}

	override fun doInit() {
		// Size, scale and depth are set before `getVectorScale` is read.
		val config = LandscapeConfig(this)
		config.setSize(30f, 18f)
		config.setScale(1f)
		config.setDepth(600f)
		setConfig(config)

		val vectorScale = config.getVectorScale()

		val seasonSpriteTrees = SpriteTreeSeasonBook("seasonBook")
		seasonSpriteTrees.setSeason("summer")
		seasonSpriteTrees.setSubfolder("season")
		config.parts.add(seasonSpriteTrees)

		windModel = WindModel()
		windModel.setContext(getContext())
		// The wind model receives only the current play state here; later changes arrive through
		// `doPlayChange`.
		windModel.setPlay(isPlay())

		val sunObject = Sun()
		sunObject.setDistance(2000f)
		seasonSpriteTrees.add(sunObject)


		// NavGraph
		val graph = NavGraph();
		// add nodes
		graph.addNode(5, Vec2(-170f, 319f))
		// Ids are not sequential and 4 and 6 are never added. Each added node appears in at least
		// one link, and positions are (x, depth) pairs as read by `addDebugGraphics`.
		graph.addNode(0, Vec2(-94f, 326f))
		graph.addNode(1, Vec2(118f, 317f))
		graph.addNode(10, Vec2(-220f, 580f))
		graph.addNode(11, Vec2(110f, 580f))
		graph.addNode(14, Vec2(-220f, 490f))
		graph.addNode(12, Vec2(-255f, 530f))
		graph.addNode(15, Vec2(-250f, 560f))
		graph.addNode(16, Vec2(150f, 560f))
		graph.addNode(13, Vec2(155f, 530f))
		graph.addNode(17, Vec2(130f, 490f))
		graph.addNode(9, Vec2(-160f, 455f))
		graph.addNode(2, Vec2(45f, 455f))
		graph.addNode(3, Vec2(79f, 460f))
		graph.addNode(18, Vec2(226f, 435f))
		graph.addNode(7, Vec2(-316f, 505f))
		graph.addNode(8, Vec2(-700f, 670f))

		// add links
		graph.addLink(0, 1);
		// Together with 0–1, 2–3 and 3–1, this closes a loop through nodes 0, 2, 3 and 1. Nodes 8
		// and 18 each get only one link.
		graph.addLink(0, 2);
		graph.addLink(2, 3);
		graph.addLink(3, 1);

		graph.addLink(5, 0);

		graph.addLink(5, 7);
		graph.addLink(7, 8);
		graph.addLink(7, 9);

		graph.addLink(9, 2);

		graph.addLink(3, 18);

		graph.addLink(9, 14);
		graph.addLink(14, 12);
		graph.addLink(12, 15);
		graph.addLink(15, 10);

		graph.addLink(11, 16);
		graph.addLink(16, 13);
		graph.addLink(13, 17);
		graph.addLink(17, 3);

		graph.addLink(10, 11);

		setNavGraph(graph);

		// Must exist before `doAfterInit`, which draws the debug graph into its container.
		life = VillageLandscape("life")
		life.setParallaxDistance(600f)
		seasonSpriteTrees.add(life)

		// birds
		val birds = BirdsPart(600f, "birds", "ground")
		birds.birdName = "crow"
		birds.setVectorHeight(125f)
		birds.setDistance(900f)
		seasonSpriteTrees.add(birds)

		val theGround = GroundPart("ground", 50f, 2000f)
		theGround.tiled = true
		life.add(theGround)

		val fenceBack = SnowMaterialPart("fenceBack", 800f)
		life.add(fenceBack)

		val balloonsPart = BalloonsPart("balloons", "fenceBack")
		// The top scales with the config, so a vector scale of 2 gives 1344.
		balloonsPart.setTopY(672 * vectorScale)
		balloonsPart.setDistance(1400f)
		life.add(balloonsPart)
		balloons = balloonsPart

		val clouds = Clouds(500f)
		life.add(clouds)

		val center = SnowMaterialPart("tree", 600f)
		life.add(center)

		val fenceFront = SnowMaterialPart("fenceFront", 450f)
		life.add(fenceFront)

		val pond = SnowMaterialPart("pond", 450f)
		life.add(pond)

		// foreground
		val foregroundPart = ForegroundPart("foreground")
		// Added to the config directly rather than to the season book, with its season set
		// separately to match.
		foregroundPart.setOffsetY(-160f)
		foregroundPart.path = "landscape/foreground/burdocks"
		foregroundPart.setParallaxDistance(300f)
		foregroundPart.setSeason("summer")
		config.parts.add(foregroundPart)
		foreground = foregroundPart


		// ParallaxBounds
		val bounds = ParallaxBounds()
		// The bounds get their own min and max points and are added to the season book like the
		// other parts.
		bounds.minBounds = FloatPoint(500f, 628f)
		bounds.maxBounds = FloatPoint(1200f, 2000f)

		seasonSpriteTrees.add(bounds)
	}

	/**
	 * The base hook runs before the overlay is drawn.
	 */
	override fun doAfterInit() {
		super.doAfterInit()
		if (debugEnabled) {
			addDebugGraphics(life.getContainer())
		}
	}

	/**
	 * The mesh is rebuilt on each layout. For example, a config width of 30 centres it at 15, with
	 * the offset and y scaled by the vector scale.
	 */
	override fun doLayout() {
		super.doLayout()

		val meshConfig = MeshConfig()
		meshConfig.setOffsetX(-130f * getConfig().getVectorScale())
		meshConfig.setCenterX(getConfig().getWidth() / 2)
		meshConfig.setY(740 * getConfig().getVectorScale())
		meshConfig.setWidth(300f)
		meshConfig.setHeight(300f)
		getConfig().setMeshConfig(meshConfig)
	}

	/**
	 * Only the wind model receives the new play state here.
	 */
	override fun doPlayChange(play: Boolean) {
		windModel.setPlay(play);
	}
	companion object {
	}
}
