/*
 * Holds the state of one load. loadFromCursor fills a flat list of MediaItem and an ordered bucket
 * list, which getBuckets and getVideosForBucket then read. Call create, then loadFromCursor,
 * before reading; every load starts from empty.
 */
package mediastore;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calvoto.bestmp3audioeditor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.Bucket;
import model.MediaItem;

/**
 * Groups the rows of a video cursor (MediaQueryHelper.createVideosLoader) by bucket. The first bucket
 * holds every video; the others follow in the cursor's order of first appearance.
 */
public class BucketLoader {

    /**
     * Id of the bucket that holds all videos.
     */
    public static final long ALL_BUCKET_ID = -1;

    private final String allName;
    /**
     * Returned as is by getBuckets, so callers see the contents of the next load.
     */
    private final List<Bucket> buckets = new ArrayList<>();
    private final List<MediaItem> videos = new ArrayList<>();

    private BucketLoader(String allName) {
        this.allName = allName;
    }

    public static BucketLoader create(Context context) {
        return new BucketLoader(context.getString(R.string.all_videos));
    }

    /**
     * Replaces what was loaded before. A null or empty cursor leaves no buckets at all.
     */
    public void loadFromCursor(Cursor cursor) {
        buckets.clear();
        videos.clear();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        // Columns are found by name, so their order in the projection does not matter.
        int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

        // LinkedHashMap keeps first-seen order, and a bucket id seen again keeps the first row's
        // name. Example: rows in buckets 7, 3, 7 give buckets all, 7, 3.
        Map<Long, Bucket> found = new LinkedHashMap<>();
        do {
            long bucketId = cursor.getLong(bucketIdColumn);
            videos.add(new MediaItem(cursor.getLong(idColumn), cursor.getString(dataColumn),
                    cursor.getLong(durationColumn), bucketId));
            if (!found.containsKey(bucketId)) {
                found.put(bucketId, new Bucket(bucketId, cursor.getString(bucketNameColumn)));
            }
        } while (cursor.moveToNext());

        // The all bucket goes first and exists only when at least one row was read.
        buckets.add(new Bucket(ALL_BUCKET_ID, allName));
        buckets.addAll(found.values());
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    /**
     * A new list each call: the adapter keeps the list it is given.
     */
    public List<MediaItem> getVideosForBucket(Bucket bucket) {
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : videos) {
            // A null bucket is treated like the all bucket; items keep cursor order.
            if (bucket == null || bucket.id == ALL_BUCKET_ID || item.bucketId == bucket.id) {
                result.add(item);
            }
        }
        return result;
    }
}
