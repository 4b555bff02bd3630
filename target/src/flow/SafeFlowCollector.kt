// Stand-in for kotlinx.coroutines' SafeCollector: the context the flow is collected in.
package flow

import kotlin.coroutines.CoroutineContext

class SafeFlowCollector(@JvmField val collectContext: CoroutineContext)
