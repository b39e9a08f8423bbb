/*
 * Runs one of three jobs chosen by kind, each reading its inputs by casting the untyped context,
 * payload and extra fields. Kind 0 looks up a transport backend by the event source's name in a
 * TransportRegistry, serializes the event and enqueues a ScheduledEventTask on the registry's
 * dispatcher. Kind 1 downloads a URL into a File, resuming from the file's current length, and
 * posts progress and a final TaskDispatcher to AppExecutors.mainHandler. Every other kind passes
 * an a3, given or built from extra, to cache.d under the name trace.json.
 */
package app.tasks

import app.bridge.ActionDispatcher
import app.bridge.EventSource
import app.bridge.TransportPayload
import app.compat.WebViewRef
import app.task.TaskDispatcher
import app.update.AppExecutors
import app.compat.ProgressUpdater
import io.sentry.A1
import io.sentry.a3
import io.sentry.android.core.N
import io.sentry.cache.f_2
import io.sentry.d3
import io.sentry.protocol.v_2
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * Фоновая задача: планирование события транспорта, скачивание файла обновления
 * (HttpURLConnection и RandomAccessFile для поддержки докачки) или сохранение контекста трассировки.
 */
class BackgroundTask : Runnable {
    /**
     * Chooses the branch in run. The other fields are cast to that branch's expected types, so a
     * mismatched combination throws ClassCastException when run executes, outside the branch's try
     * block.
     */
    val kind: Int
    val context: Any?
    val payload: Any?
    val extra: Any?

    constructor(context: Any?, payload: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.context = context
        this.payload = payload
        this.extra = extra
    }

    /**
     * Fixes kind at 0 and puts registry, source and event into the slots that the kind-0 branch of
     * run casts them from.
     */
    constructor(
        registry: TransportRegistry,
        source: EventSource,
        dispatcher: ActionDispatcher,
        event: TransportPayload,
    ) {
        this.kind = 0
        this.context = registry
        this.payload = source
        this.extra = event
    }

    override fun run() {
        when (kind) {
            0 -> {
                val eventSource = payload as EventSource
                val backendName = eventSource.name
                val event = extra as TransportPayload
                val registry = context as TransportRegistry
                // An unregistered backend only logs a warning and enqueues nothing. Exceptions
                // from lookup, serialization or enqueueing are logged with their message and
                // swallowed, so run returns normally.
                try {
                    val backend = registry.backends.find(backendName)
                    if (backend == null) {
                        TransportRegistry.LOGGER.warning("Transport backend '$backendName' is not registered")
                    } else {
                        val serialized = backend.serialize(event)
                        registry.dispatcher.enqueue(ScheduledEventTask(registry, eventSource, serialized, 0))
                    }
                } catch (e: Exception) {
                    TransportRegistry.LOGGER.warning("Error scheduling event ${e.message}")
                }
            }
            1 -> {
                val destination = context as File
                val url = payload as String
                val activityRef = extra as WebViewRef
                // On success, TaskDispatcher kind 3 is posted with the file after 100 ms. Any
                // exception, including the IOExceptions thrown below, is logged and instead posts
                // TaskDispatcher kind 4 with the exception.
                try {
                    // Проверяем, частично ли скачан файл
                    var resumeFrom =
                        if (destination.exists()) {
                            destination.length()
                        } else {
                            0L
                        }
                    var connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    // Timeouts are in milliseconds, 15 s to connect and 30 s per read; exceeding
                    // either throws into the catch.
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 30_000

                    // Передаём заголовок Range для докачки, если файл скачан не полностью.
                    if (resumeFrom > 0) {
                        // The length already on disk becomes the start offset, e.g. 1000 bytes
                        // present sends bytes=1000-.
                        connection.setRequestProperty("Range", "bytes=$resumeFrom-")
                    }
                    // Reading responseCode sends the request. 200 means the whole file is coming,
                    // so the offset resets to zero. 206 keeps the offset. 416 means the offset
                    // cannot be served, so the file is deleted and a fresh request without Range
                    // must return 200. Any other code disconnects and throws IOException.
                    var responseCode = connection.responseCode
                    when (responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            // Сервер отдаёт файл целиком — начинаем заново
                            destination.delete()
                            resumeFrom = 0L
                        }
                        HttpURLConnection.HTTP_PARTIAL -> {}
                        416 -> {
                            // Диапазон недопустим — удаляем файл и запрашиваем его заново без Range
                            destination.delete()
                            connection.disconnect()
                            connection = URL(url).openConnection() as HttpURLConnection
                            connection.requestMethod = "GET"
                            connection.connectTimeout = 15_000
                            connection.readTimeout = 30_000
                            responseCode = connection.responseCode
                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                connection.disconnect()
                                throw IOException("The download request failed: $responseCode")
                            }
                            resumeFrom = 0L
                        }
                        else -> {
                            connection.disconnect()
                            throw IOException("The download request failed: $responseCode")
                        }
                    }
                    // For 206 the total is the text after '/' in Content-Range, e.g. "bytes
                    // 1000-4999/5000" gives 5000; a missing or non-numeric value gives -1. For 200
                    // it is contentLengthLong, which is -1 when no length is sent.
                    val totalSize: Long =
                        if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                            val contentRange = connection.getHeaderField("Content-Range")
                            contentRange?.substringAfter('/', "")?.toLongOrNull() ?: -1L
                        } else {
                            connection.contentLengthLong
                        }
                    // Creates missing parent directories; mode rw then creates the file if it is
                    // absent.
                    destination.parentFile?.mkdirs()
                    RandomAccessFile(destination, "rw").use { raf ->
                        if (resumeFrom > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL) {
                            // On 206 writing continues after the existing bytes.
                            raf.seek(resumeFrom)
                        } else if (responseCode == HttpURLConnection.HTTP_OK) {
                            resumeFrom = 0L
                            // On 200, which includes the retry after 416, truncation ensures no
                            // bytes from an earlier attempt remain past the new content.
                            raf.setLength(0L)
                        }
                        BufferedInputStream(connection.inputStream).use { inputStream ->
                            val buffer = ByteArray(8192)
                            // Progress counts from the offset. With 1000 bytes resumed and 1500
                            // read of 5000, the posted fraction is 2500/5000 = 0.5. One
                            // ProgressUpdater is posted per read.
                            var downloadedBytes = resumeFrom
                            var bytesRead: Int
                            // read returns -1 at end of stream. bytesRead is captured so each
                            // write uses the actual count, which can be below 8192.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                raf.write(buffer, 0, bytesRead)
                                downloadedBytes += bytesRead

                                // Отправляем прогресс в главный поток.
                                AppExecutors.mainHandler.post(ProgressUpdater(downloadedBytes.toFloat() / totalSize))
                            }
                        }
                    }

                    // Скачивание завершено, уведомляем с небольшой задержкой
                    AppExecutors.mainHandler.postDelayed(TaskDispatcher(activityRef, destination, 3), 100)
                } catch (e: Exception) {
                    // Логируем ошибку
                    N.e("UpdateDownloadManager", "Download error", e)

                    // Сообщаем об ошибке в главном потоке
                    AppExecutors.mainHandler.post(TaskDispatcher(activityRef, e, 4))
                }
            }
            else -> {
                val cache = context as f_2
                val trace = payload as a3?
                if (trace == null) {
                    // With no trace supplied, one is built from the first and second values of
                    // extra's s with "default" and null, and its i is set to "auto" before it is
                    // passed on.
                    val eventParts = extra as A1
                    val parts = eventParts.s
                    val traceContext = a3(parts.first as v_2, parts.second as d3, "default", null)
                    traceContext.i = "auto"
                    cache.d(traceContext, "trace.json")
                } else {
                    // A supplied a3 is passed on unchanged under the same name.
                    cache.d(trace, "trace.json")
                }
            }
        }
    }
}
