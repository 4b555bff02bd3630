/*
 * Packs many small deferred actions into one Runnable, so a single class can be posted to handlers
 * and executors together with its operands. run casts target and argument to the types the chosen
 * kind expects and does that case's work. The cases relay counters and listeners to a player,
 * track audio routing changes, run tasks under locks, move clients between registry sets, swap a
 * video output surface and complete Flutter results. Kind 1 hands off to kind 2 by posting a new
 * RunnableTask to the monitor's handler.
 */
package app.audio.dispatch

import analytics.TextStatsEvent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.net.Uri
import android.os.Handler
import android.view.Surface
import core.LoopController
import core.StateTracker
import core.SyncState
import engine.AudioCapabilitiesWatcher
import engine.ListenerRelay
import events.EventForwarder
import format.FormatUpdate
import io.flutter.plugin.common.MethodChannel.Result
import java.util.ArrayList
import java.util.HashSet
import jobs.Client
import jobs.ClientRegistry
import jobs.Connection
import jobs.Job
import jobs.JobScheduler
import kotlin.jvm.internal.Ref
import media.AttributesSpec
import media.StateListener
import output.ListenerTarget
import output.OutputController
import output.OutputEventListener
import platform.GuardedRunner
import platform.SystemInfo
import platform.ValueConsumer
import player.CounterState
import player.PlayerCallbacks
import results.EventTask
import routing.RoutingMonitor
import support.SinkHolder
import support.TypefaceReceiver
import track.TrackSession
import video.TextureSurfaceHolder

/**
 * Runnable whose work is selected by [kind]; [target] and [argument] are the
 * operands of the selected case.
 */
class RunnableTask(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val relay = target as ListenerRelay
                val counters = argument as CounterState
                val listener = relay.listener as RendererEventListener
                // Read only for its class-initialization side effect.
                SystemInfo.deviceDescription
                // Kinds 0 and 13 share this shape but feed the player's primary and secondary
                // counters respectively.
                ListenerRelay.deliver((listener as PlayerCallbacks).player.primaryCounters, counters)
            }
            1 -> {
                val outer = target as RoutingMonitor
                // A null routed device posts nothing; otherwise the work continues as kind 2 on
                // the monitor's handler.
                val device = (argument as AudioRouting).routedDevice
                if (device != null) {
                    (outer.handler as Handler).post(
                        RunnableTask(2, outer, device),
                    )
                }
            }
            2 -> {
                val outer = target as RoutingMonitor
                val device = argument as AudioDeviceInfo
                // Updates only while an output is active and the watcher exists; a device equal to
                // the current routed device publishes nothing new.
                if (outer.activeOutput != null) {
                    val owner: AudioCapabilitiesWatcher? =
                        ((outer.sinkHolder as SinkHolder).sink as DeviceOutput).capabilitiesWatcher
                    if (owner != null && device != owner.routedDevice as AudioDeviceInfo?) {
                        owner.routedDevice = device
                        owner.publish(
                            CapabilityResolver.resolve(owner.context, owner.attributes as AttributesSpec?, device),
                        )
                    }
                }
            }
            3 -> {
                val runner = target as GuardedRunner
                val task = argument as RunnableTask
                (runner.controller as LoopController).prepare()
                val syncState = runner.syncState as SyncState
                // Pending state is flushed and the task is run under the same lock, so no other
                // holder of syncState.lock sees the state between the two steps.
                synchronized(syncState.lock) {
                    syncState.flush()
                    task.run()
                }
            }
            4 -> {
                val tracker = target as StateTracker
                val state = argument as ListenerRelay
                // The result of evaluate with the tracker's settings and 0 replaces whatever
                // latestState held.
                val changed = tracker.evaluate(state, tracker.settings, 0)
                tracker.latestState.set(changed)
            }
            5 -> {
                val consumer = target as ValueConsumer
                consumer.accept(argument)
            }
            6 -> {
                val session = target as TrackSession
                val update = argument as FormatUpdate
                session.applyUpdate(update)
            }
            7 -> {
                val forwarder = target as EventForwarder
                forwarder.delegate.emit(argument)
            }
            8 -> {
                val client = target as Client
                val connection = argument as Connection
                // onAttach runs before connection is assigned and onConnected only after, so
                // onConnected sees the new connection on the client.
                connection.onAttach.run()
                client.connection = connection
                client.onConnected.run()
            }
            9 -> {
                val outer = target as ClientRegistry
                val client = argument as Client
                synchronized(outer) {
                    // Once the registry is closed, the client stays pending and nothing is
                    // refreshed.
                    if (outer.closed) return

                    // The snapshot is taken before the client is added, so the loop below
                    // refreshes the previously active clients and not the new one a second time.
                    val oldClients = HashSet(outer.activeClients)
                    outer.pendingClients.remove(client)
                    outer.activeClients.add(client)

                    val current = client.connection
                    val task = current?.task

                    // A connection whose job is absent or not running gives up its key entry, so
                    // that key no longer maps to anything in clientsByKey.
                    if (
                        task == null ||
                        !(task.state as Job).isRunning()
                    ) {
                        val connection = client.connection
                        if (connection?.key() != null) {
                            outer.clientsByKey.remove(client.connection?.key())
                        }
                    }

                    outer.refresh(client)

                    for (oldClient in oldClients) {
                        outer.refresh(oldClient as Client)
                    }
                }
            }
            10 -> {
                val command = target as Runnable
                val token = argument as Job
                // Read only for its class-initialization side effect.
                JobScheduler.jobsById
                // finally keeps runningCount and finish(token) in step with each started command
                // even if the command throws; the exception still propagates.
                try {
                    command.run()
                } finally {
                    synchronized(JobScheduler.lock) {
                        JobScheduler.runningCount--
                        JobScheduler.finish(token)
                    }
                }
            }
            11 -> {
                val wrapper = target as ListenerRelay
                val listener = argument as StateListener
                (wrapper.listener as OutputController).listenerSet.register(listener)
            }
            12 -> {
                val listenerTarget = target as ListenerTarget
                val listener = argument as StateListener
                listenerTarget.addListener(listener)
            }
            13 -> {
                val relay = target as ListenerRelay
                val counters = argument as CounterState
                val listener = relay.listener as OutputEventListener
                // Read only for its class-initialization side effect.
                SystemInfo.deviceDescription
                ListenerRelay.deliver((listener as PlayerCallbacks).player.secondaryCounters, counters)
            }
            14 -> {
                val relay = target as ListenerRelay
                val listener = argument as StateListener
                val outputListener = relay.listener as OutputEventListener
                // Read only for its class-initialization side effect.
                SystemInfo.deviceDescription
                (outputListener as PlayerCallbacks).player.listenerQueue.queueEvent(25, EventTask(16, listener))
            }
            15 -> {
                val relay = target as ListenerRelay
                val languageTag = argument as String
                val outputListener = relay.listener as OutputEventListener
                // Read only for its class-initialization side effect.
                SystemInfo.deviceDescription
                val stats = (outputListener as PlayerCallbacks).player.stats
                // One stamp serves as both the report time and the event's own value, so the two
                // always match.
                val stamp = stats.currentStamp()
                stats.report(stamp, 1019, TextStatsEvent(stamp, languageTag, 1))
            }
            16 -> {
                val texture =
                    argument as
                        SurfaceTexture
                val holder = target as TextureSurfaceHolder
                val surfaceTexture = holder.texture
                val surface = holder.surface
                // The new surface is built and installed before the old ones are released, so each
                // player is moved off the old surface before it is freed.
                val newSurface = Surface(texture)
                holder.texture = texture
                holder.surface = newSurface
                // toList copies the callbacks, so the loop is not affected if setOutputSurface
                // changes the collection.
                for (callbacks in holder.callbacks.toList()) {
                    (callbacks as PlayerCallbacks).player.setOutputSurface(newSurface)
                }
                // Both old values are null on the first texture, and then nothing is released.
                surfaceTexture?.release()
                surface?.release()
            }
            17 -> {
                val typeface = argument as Typeface
                (target as TypefaceReceiver).onTypeface(typeface)
            }
            18 -> {
                val result = target as Result
                val files = argument as ArrayList<*>
                result.success(files)
            }
            else -> {
                // Every kind outside 0 to 18 lands here, so an unknown kind throws
                // ClassCastException unless target is a Result and argument is a Ref.ObjectRef
                // holding a Uri.
                val result = target as Result
                val uriRef = argument as Ref.ObjectRef<*>
                result.success((uriRef.element as Uri).toString())
            }
        }
    }
}
