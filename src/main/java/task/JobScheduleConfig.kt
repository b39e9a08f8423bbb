package task

import app.task.Constraint

// A job's delay and latest allowed delay in milliseconds, and what the device must be doing.
class JobScheduleConfig(
    @JvmField val delay: Long,
    @JvmField val maxDelay: Long,
    @JvmField val constraints: Set<Constraint>
)
