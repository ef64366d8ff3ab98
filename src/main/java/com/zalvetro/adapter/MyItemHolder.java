package com.zalvetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.untils.ContactUntil;
import com.zalvetro.view.Rotate3dAnimation;

import java.io.FileNotFoundException;

/**
 * Row holder for one Item. Row clicks and avatar taps go to the adapter's handler as messages.
 */
public class MyItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.layout)
    View view;
    @BindView(android.support.design.R.id.title)
    TextView title;
    @BindView(R.id.sub)
    TextView sub;
    @BindView(android.support.design.R.id.time)
    TextView time;
    @BindView(R.id.mark)
    TextView mark;
    @BindView(R.id.imageView2)
    ImageView type;
    @BindView(R.id.imageView3)
    ImageView storeImageView;
    @BindView(R.id.imageView4)
    ImageView cloudImageView;
    @BindView(R.id.quickcontact)
    QuickContactBadge badgeMedium;
    @BindView(R.id.imagecontact)
    ImageView imageContact;

    private final String TAG = "MyItemHolder";
    private MySectionAdapter adapter;

    /**
     * Values of MySectionAdapter.layoutType.
     */
    public final static int NON_TYPE = 0;
    public final static int CHECK_TYPE = 1;
    public final static int BOX_TYPE = 2;
    private Rotate3dAnimation rotationAnima;

    public MyItemHolder(View itemView, MySectionAdapter adapter) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.adapter = adapter;
    }


    public void refresh(int position, Item item) {
        // The click listeners read these tags when clicked, so a recycled holder always acts on
        // the row it was last bound to.
        view.setTag(R.id.tag_first, position);
        view.setTag(R.id.tag_second, item);
        title.setText(item.getShowTitle());
        sub.setText(item.getShowSubTitle());
        if (adapter.layoutType == BOX_TYPE) {
        }
        time.setText(item.getMediaLength());

        // The memo title must not be null. An empty title hides the mark.
        if (item.getMemoTitle().length() == 0) {
            mark.setVisibility(View.GONE);
        } else {
            mark.setVisibility(View.VISIBLE);
            mark.setText(item.getMemoTitle());
        }
        // Any type other than exactly "In" gets the outgoing icon.
        if (item.getType().equals("In")) {
            type.setImageResource(android.R.drawable.sym_call_incoming);
        } else {
            type.setImageResource(android.R.drawable.sym_call_outgoing);
        }

        // All three layout types show the plain contact image and hide the badge.
        if (adapter.layoutType == CHECK_TYPE || adapter.layoutType == BOX_TYPE || adapter.layoutType == NON_TYPE) {
            badgeMedium.setVisibility(View.GONE);
            if (item.isCheck()) {
                imageContact.setImageResource(R.drawable.ic_selected);
            } else {
                Bitmap bitmap = getContactBitmap(imageContact.getContext(), item.getContactId());
                imageContact.setImageBitmap(bitmap);
            }
            imageContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap;
                    // Read from the tag at click time rather than the item passed to refresh,
                    // because the holder may have been rebound since.
                    Item mItem = (Item) view.getTag(R.id.tag_second);
                    if (mItem.isCheck()) {
                        mItem.setCheck(false);
                        bitmap = getContactBitmap(imageContact.getContext(), mItem.getContactId());
                        // Unchecking flips 0 to 180 and checking flips 180 to 360. The new bitmap
                        // is shown only when the flip ends.
                        startRotation(0, 180);
                    } else {
                        mItem.setCheck(true);
                        bitmap = BitmapFactory.decodeResource(imageContact.getResources(), R.drawable.ic_selected);
                        startRotation(180, 360);
                    }
                    // Write the changed item back into the adapter's list at the tagged position.
                    adapter.setDataRow((int) view.getTag(R.id.tag_first), mItem);
                    // onAnimationEnd shows this bitmap. It fires after the 150 ms flip, so this
                    // tag is already set by then.
                    imageContact.setTag(bitmap);
                    Message message = new Message();
                    message.what = MySectionAdapter.ACTION_SELECT_ROW;
                    adapter.handler.sendMessage(message);
                }
            });

        }

        if (item.getStore() == 0) {
            storeImageView.setVisibility(View.GONE);
        } else {
            storeImageView.setVisibility(View.VISIBLE);
        }

        // Cloud state: 0 hides the icon, 1 shows syncing, 2 shows pinned.
        if (item.getCloud() == 0) {
            cloudImageView.setVisibility(View.GONE);
        } else if (item.getCloud() == 1) {
            cloudImageView.setVisibility(View.VISIBLE);
            cloudImageView.setImageResource(R.drawable.ic_cloud_syncing_light);
        } else if (item.getCloud() == 2) {
            cloudImageView.setVisibility(View.VISIBLE);
            cloudImageView.setImageResource(R.drawable.ic_cloud_pinned_light);
        }

        if (adapter.layoutType == CHECK_TYPE) {
        } else if (adapter.layoutType == BOX_TYPE) {
        } else {
        }
    }

    @Override
    public void onClick(View view) {
        // This view must carry the tag_first position as an Integer, or the unboxing cast fails.
        int position = (int) view.getTag(R.id.tag_first);
        Message message = new Message();
        message.what = MySectionAdapter.ACTION_CLICK_ROW;
        message.arg1 = position;
        adapter.handler.sendMessage(message);
    }


    private Bitmap getContactBitmap(Context context, String contactIdString) {
        Bitmap bitmap;
        // The contact id is appended as the last path segment of the Contacts content URI.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactIdString);
        try {
            bitmap = ContactUntil.getContactBitmapFromURI(context, contactUri);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from the contact lookup falls back to the default contact
            // picture. Other exceptions propagate.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
        }
        return bitmap;
    }

    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int radius = Math.min(h / 2, w / 2);
        Bitmap output = Bitmap.createBitmap(w + 8, h + 8, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle((w / 2) + 4, (h / 2) + 4, radius, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 4, 4, p);
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(3);
        c.drawCircle((w / 2) + 4, (h / 2) + 4, radius, p);
        return output;
    }

    private void startRotaion(ImageView imageView) {
        final RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setDuration(300);
        imageView.startAnimation(anim);
    }


    /**
     * Flips imageContact around its own centre. The size is read now, so it is 0 until the view is
     * laid out.
     */
    private void startRotation(float fromDegrees,float toDegrees){
        // 计算中心点
        final float centerX = imageContact.getWidth() / 2f;
        final float centerY = imageContact.getHeight() / 2f;
        //3D翻转动画的参数设置
        rotationAnima = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 0, true);
        rotationAnima.setDuration(150);
        // Keep the end angle until onAnimationEnd swaps the image and clears the animation.
        rotationAnima.setFillAfter(true);
        rotationAnima.setInterpolator(new LinearInterpolator());
        /**设置3D翻转过程监听器,翻转结束时更新头像图片*/
        rotationAnima.setAnimationListener(new StartNextRotate());
        imageContact.startAnimation(rotationAnima);
    }

    /**翻转结束后显示保存在tag中的图片*/
    private class StartNextRotate implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "onAnimationEnd......");
            Bitmap bitmap =(Bitmap) imageContact.getTag();
            imageContact.setImageBitmap(bitmap);
            // Clearing drops the end state kept by setFillAfter, so the new image appears
            // unrotated.
            imageContact.clearAnimation();
        }
        /**若setRepeatCount(int repeatCount)不被设置，或者设置为0或负数，不会调用该方法*/
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
