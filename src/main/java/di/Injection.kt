package di

import org.kodein.di.DI

/** The app's container, built by NexTvApplication.onCreate. */
lateinit var injection: DI
