/*
 * Builds an armature tree by hand with the FlatBuffers builder, wraps the finished root in
 * NativeArmature, and checks that each level reads back through it: the armature, its one item,
 * that item's bone and transform, and its animation with one frame. FlatBuffers needs each string,
 * vector and child table to be written before the table that stores its offset. The tree is
 * therefore built from the leaves up, and the root table is the last one, passed to finish.
 */
package app.alrorel.model

import alroRel.objects.fb.FbArmature
import com.google.flatbuffers.FlatBufferBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NativeArmatureTest {
    // Slots are the field order of each table (see the schema line atop alroRel/objects/fb/*.kt).
    private fun FlatBufferBuilder.table(fields: Int, body: FlatBufferBuilder.() -> Unit): Int {
        startTable(fields)
        body()
        return endTable()
    }

    @Test
    fun readsAnArmatureTreeBuiltWithFlatBuffers() {
        val b = FlatBufferBuilder(256)
        val pX = b.createString("0.5")
        // Only slot 0 (PX, written as a string) and slot 6 (x) are set; a value equal to its
        // default is not written at all.
        val transform = b.table(8) { addOffset(0, pX, 0); addFloat(6, 12f, 0.0) }
        val boneName = b.createString("root")
        val bone = b.table(6) { addBoolean(0, true, false); addInt(2, 40, 0); addOffset(3, boneName, 0); addOffset(5, transform, 0) }
        val duration = b.createString("1/24")
        val frame = b.table(8) { addInt(1, 2, 0); addOffset(2, duration, 0); addFloat(5, 0.25f, 0.0) }
        val frames = b.createVectorOfTables(intArrayOf(frame))
        val walk = b.createString("walk")
        val animation = b.table(6) { addFloat(0, 1.5f, 0.0); addOffset(1, frames, 0); addInt(2, 1, 0); addOffset(3, walk, 0) }
        val itemName = b.createString("body")
        val animations = b.createVectorOfTables(intArrayOf(animation))
        val bones = b.createVectorOfTables(intArrayOf(bone))
        // No skin is written, and the item's skin reads back as null below.
        val item = b.table(4) { addOffset(0, animations, 0); addOffset(1, bones, 0); addOffset(2, itemName, 0) }
        val items = b.createVectorOfTables(intArrayOf(item))
        val name = b.createString("door")
        b.finish(b.table(3) { addOffset(0, items, 0); addInt(1, 24, 0); addOffset(2, name, 0) })

        val armature = NativeArmature(FbArmature.getRootAsFbArmature(b.dataBuffer()))
        assertEquals("door", armature.name)
        assertEquals(24, armature.frameRate)
        assertEquals(1, armature.armatureLength)
        val body = armature.getArmatureItem(0)!!
        assertEquals("body", body.name)
        assertNull(body.skin)
        val root = body.getBone(0)!!
        // The bone's parent and inheritScale were never written, so they come back as an empty
        // string and false.
        assertEquals(listOf("root", "", 40, true, false), listOf(root.name, root.parent, root.length, root.inheritRotation, root.inheritScale))
        assertEquals("0.5", root.transform!!.PX)
        assertEquals(12f, root.transform!!.x, 0f)
        val anim = body.getAnimation(0)!!
        assertEquals(listOf("walk", 1.5f, 1, 1, 0), listOf(anim.name, anim.duration, anim.loop, anim.frameLength, anim.timelineLength))
        val first = anim.getFrame(0)!!
        assertEquals(listOf("1/24", 2, 0.25f), listOf(first.duration, first.displayIndex, first.scXOffset))
        assertNull(first.transform)
    }
}
