package com.evberen.yuppflix.cloudmessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.common.Logger;
import com.evberen.yuppflix.DemoApplication;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.SplashScreenActivity;

public class RichPushService extends Service {
    private static final String LOG_TAG = RichPushService.class.getSimpleName();
    public int notificationId = 1;

    @Nullable
   @Override
   public IBinder onBind(Intent intent) {
      // Started-only service; binding is not supported.
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {

      loadImageAndNotify(intent);
      // Not restarted if the process dies, so onStartCommand is never called with a null restart
      // intent.
      return START_NOT_STICKY;
   }

   private void loadImageAndNotify(final Intent intent) {
      // Load the image (if any) before showing the notification;
      // stop the Service if the image couldn't be loaded.
      if(!TextUtils.isEmpty(intent.getStringExtra("imageurl"))){
         Glide.with(DemoApplication.getAppContext())
                 .load(intent.getStringExtra("imageurl"))
                 .asBitmap()
                 .into(new SimpleTarget<Bitmap>(360, 200) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                       // The image loaded: post the big-picture notification. showNotification
                       // also stops the service.
                       showNotification(intent, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                       // The image failed: stop without posting anything.
                       stopSelf();
                    }
                 });
      }else{
         showNotification(intent, null);
      }
   }

   private void showNotification(@NonNull Intent intent, @Nullable Bitmap bitmap) {

      // Create intent with the same information as this intent
      Intent action = new Intent(this, SplashScreenActivity.class);
      action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Ensure previous instances are cleared
      action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Add push metadata to intent
      action.putExtras(intent);
      // Set up pending intent to open the activity when the user taps on the notification; a
      // request code of its own keeps an earlier push's pending intent and extras from being reused
      PendingIntent pendingIntent = PendingIntent.getActivity(this,
            (int) System.currentTimeMillis(), action, 0);

      // Get notification content from intent
      String title = intent.getStringExtra("payload");
      String message = intent.getStringExtra("message");

      // If there is something to show (message or a bitmap) do so; otherwise, don't
      if (!TextUtils.isEmpty(message) || bitmap != null) {


         String notification_id = intent.getStringExtra("id");
         if (null != notification_id && !notification_id.isEmpty()){
             // A non-numeric "id" extra makes parseInt throw. Reusing an id replaces the
             // notification already shown under it.
             notificationId = Integer.parseInt(notification_id);
         }else{
             // Without an id, a random id from 0 to 100 is used. A collision replaces an earlier
             // notification.
             notificationId = (int) (Math.random() * 101);
             Logger.debug("+++++++++++++++", "notifcation" + notificationId);
         }

         // Create the notification
         NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
               .setSmallIcon(getNotificationIcon())
               .setColor(getApplicationContext().getResources().getColor(R.color.notificaiton_background))
               .setContentTitle(title)
               .setContentText(message)
               .setPriority(NotificationCompat.PRIORITY_MAX)
               .setAutoCancel(true)
               .setDefaults(NotificationCompat.DEFAULT_SOUND)
               .setContentIntent(pendingIntent);

         // Add the image, if there is one; otherwise, use the message as content
         if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
         } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
         }
         // Show the notification
         NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId, notificationBuilder.build());

      }

      // Free up resources
      stopSelf();
   }

   private int getNotificationIcon() {
      // From Lollipop on, the small icon is drawn as a monochrome silhouette, so a separate icon
      // is used there.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
            R.mipmap.ic_launcher : R.mipmap.notification_icon;
   }
}
