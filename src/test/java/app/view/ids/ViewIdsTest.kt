/*
 * Collects every "@+id/name" in the layout files and checks that ViewIds has a field with that
 * name holding the same value as R.id. More than 30 ids must be found.
 */
package app.view.ids

import com.treniraj.se.infostud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ViewIdsTest {

    @Test
    fun layoutIdsHaveViewIdsValuesInR() {
        val names = File("src/main/res/layout").listFiles()!!
            .flatMap { Regex("@\\+id/(\\w+)").findAll(it.readText()).map { match -> match.groupValues[1] }.toList() }
            .toSet()
        assertTrue(names.size > 30)
        for (name in names) {
            assertEquals(name, ViewIds::class.java.getField(name).getInt(null), R.id::class.java.getField(name).getInt(null))
        }
    }
}
