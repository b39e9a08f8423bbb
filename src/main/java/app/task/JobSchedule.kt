package app.task

import io.sentry.hints.j_2
import task.JobScheduleConfig
import transport.Priority

// When jobs of each priority run, on the given clock.
class JobSchedule(@JvmField val clock: j_2, @JvmField val configs: Map<Priority, JobScheduleConfig>)
