package navigation

import render.mesh.Vec2

/** Points that actors walk between, by id, and the links between them. */
class NavGraph {
    class Node(private val position: Vec2) {
        fun position() = position
    }

    class Edge(private val fromId: Int, private val toId: Int) {
        fun fromId() = fromId
        fun toId() = toId
    }

    private val nodes = LinkedHashMap<Int, Node>()
    private val edges = ArrayList<Edge>()

    fun addNode(id: Int, position: Vec2) {
        nodes[id] = Node(position)
    }

    fun addLink(fromId: Int, toId: Int) {
        edges.add(Edge(fromId, toId))
    }

    fun getNode(id: Int) = nodes[id]

    fun getNodeEntries() = nodes.entries

    fun getEdgeCount() = edges.size

    fun getEdge(index: Int) = edges.getOrNull(index)
}
