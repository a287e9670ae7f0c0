package pelrenex.client

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import pelrenex.Message

/** Shows push messages as notifications on its own channel, with its title, colour and small icon. */
abstract class AbstractNotificationCreator {

    abstract val channelId: String
    abstract val title: String
    abstract val channelName: String
    abstract val baseNotColor: Int
    abstract val smallIconResId: Int

    private var lastId = 0

    abstract fun parseNotificationData(message: Message)

    /** Shows [message], whose text is its payload's "body", as a new notification. */
    fun showNotification(context: Context, message: Message) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message.payload()["body"])
                .setColor(baseNotColor)
                .setSmallIcon(smallIconResId)
                .build()
        manager.notify(++lastId, notification)
        parseNotificationData(message)
    }
}
