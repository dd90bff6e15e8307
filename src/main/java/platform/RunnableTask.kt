package platform

/** Work posted to a thread. */
abstract class RunnableTask : Runnable
