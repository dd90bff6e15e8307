/*
 * Once the options JSON has been read, queues migration tasks on this load task. The main and
 * follow-up migrations are each added, flagged "successive", only when they report they are
 * needed. A legacy migration is also added for installs whose recorded install version code is
 * below 1184.
 */
package app.services

import migration.FollowUpOptionsMigration
import migration.LegacyOptionsMigration
import migration.OptionsMigration
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.options.OptionsLoadTask

class PostOptionsLoadTask(options: Options) : OptionsLoadTask(options) {
    override fun doAfterOptionsRead() {

        val migration = OptionsMigration(json)
        if (migration.need) add(migration, false, "successive")
        val followUpMigration = FollowUpOptionsMigration(json)
        if (followUpMigration.need) add(followUpMigration, false, "successive")

        if (GeneralOptions.installVersionCode < 1184) {
            val legacyMigration = LegacyOptionsMigration(json)
            if (legacyMigration.need) {
                add(legacyMigration)
            }
        }
    }
}
