/*
 * Static helpers with no fields, so calls share no state and can come in any order. They fall into
 * a few groups: building strings with + or StringBuilder, logging through Android's Log, giving
 * views FrameLayout params after null checks, reading an array or sequence element and passing it
 * to an Invoker, adding fresh lists to maps, and wrapping work between SectionMarker begin and end
 * calls. Methods that take a StringBuilder append to the caller's builder and return its whole
 * contents, including text it held before the call.
 */
package unnamed;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import androidx.camera.core.impl.SurfaceConfig;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.commonsdk.debug.UMLogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {
    /**
     * The caller's builder keeps the appended text, and the result also holds whatever the builder
     * held before.
     */
    public static String appendUrl(String url, StringBuilder builder) {
        builder.append(UMLogUtils.makeUrl(url));
        return builder.toString();
    }

    public static String concat(String a, String b) {
        // Java string concatenation turns a null argument into "null" rather than throwing, so
        // concat(null, "x") gives "nullx".
        return a + b;
    }

    public static void logError(String message, Throwable e, String tag) {
        // The throwable goes into the message through its toString(), so Log.e records only its
        // class and message and no stack trace.
        Log.e(tag, message + e);
    }

    public static Object readShort(short[] shorts, int index,
            Invoker invoker) {
        return invoker.invoke(ValueBox.wrap(ShortArrays.get(shorts, index)));
    }

    public static StringBuilder joinThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static Object readChar(CharSequence sequence, int index,
            Invoker invoker) {
        // charAt throws IndexOutOfBoundsException for an index below 0 or at or past length().
        return invoker.invoke(sequence.charAt(index));
    }

    public static String concatLong(String s, long l) {
        return s + l;
    }

    public static void logError(String message, Exception e, String tag) {
        Log.e(tag, message + e);
    }

    /**
     * Returns the builder rather than a String so callers can keep appending.
     */
    public static StringBuilder joinWithInt(String a, int i, String b) {
        return new StringBuilder().append(a).append(i).append(b);
    }

    public static StringBuilder join(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String appendViewId(RecyclerView view, StringBuilder builder) {
        // A RecyclerView with no adapter or layout manager prints "null" in that slot, since
        // string concatenation formats null that way.
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static ArrayList putNewList(LinkedHashMap map, Object key) {
        // A fresh list is always stored, so any list already mapped to the key is replaced and
        // lost. Because this is a LinkedHashMap, replacing an existing key keeps its original
        // position in iteration order.
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    public static String concatInt(String s, int i) {
        return s + i;
    }

    public static void setFrameParams(View view, String name,
            int width, int height, int gravity) {
        // The view is checked before the params are built, so a null view never reaches
        // setLayoutParams.
        NullChecks.checkParameter(view, name);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
    }

    public static void applyParams(View view, String viewName,
            Invoker invoker,
            String invokerName, int width, int height, int gravity) {
        NullChecks.checkParameter(view, viewName);
        NullChecks.checkParameter(invoker, invokerName);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // The invoker gets the params before the view does, so anything it changes on them is in
        // place when setLayoutParams applies them.
        invoker.invoke(params);
        view.setLayoutParams(params);
    }

    public static void setFrameParams(View view, String name, int width, int height) {
        NullChecks.checkParameter(view, name);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public static String appendBoth(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static ConfigHolder addConfig(SurfaceConfig.ConfigType type,
            SurfaceConfig.ConfigSize size,
            ConfigHolder holder,
            ArrayList list,
            ConfigHolder holder2) {

        // The created config goes into holder, while holder2 is the one appended to the list. The
        // returned holder is a new one.
        holder.setConfig(SurfaceConfig.create(type, size));
        list.add(holder2);
        return new ConfigHolder();
    }

    public static IntRangeIterator intRange(int start, int end) {
        return new IntSpan(start, end).iterator();
    }

    public static Iterator iteratorOf(Iterable iterable, String iterableName, Invoker invoker,
            String invokerName) {
        // Both arguments are checked before the iterator is taken.
        NullChecks.checkValue(iterable, iterableName);
        NullChecks.checkValue(invoker, invokerName);
        return iterable.iterator();
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    // Closes the target inside marked begin/end sections.
    public static void traceLog(int begin, CancellableTarget target,
            Throwable e, int end) {
        // The begin and end markers take the caller's ints as they are, and the logging runs
        // between them.
        SectionMarker.beginSection(begin);
        ErrorLogger.log(target, e);
        SectionMarker.endSection(end);
    }

    public static Iterator sourceIterator(Items items, String itemsName,
            Invoker invoker,
            String invokerName) {
        // Both arguments are checked before the iterator is taken, as in iteratorOf.
        NullChecks.checkValue(items, itemsName);
        NullChecks.checkValue(invoker, invokerName);
        return items.iterator();
    }

    public static ArrayList putNewList(Map map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    public static Object invokeChild(ViewFinder finder,
            ViewManager manager, int index,
            Invoker invoker) {
        return invoker.invoke(finder.getChild(finder.getView(manager), index));
    }

    /**
     * restoreToCount pops the canvas's save stack back to saveCount, undoing every transform and
     * clip saved after that point. The restore runs between the begin and end markers.
     */
    public static void restoreTraced(int begin, Canvas canvas, int saveCount, int end) {
        SectionMarker.beginSection(begin);
        canvas.restoreToCount(saveCount);
        SectionMarker.endSection(end);
    }

    public static String appendIntChar(StringBuilder builder, int i, char c) {
        // The char is appended as a character, not as its numeric code, so i=7 and c='x' add "7x".
        builder.append(i);
        builder.append(c);
        return builder.toString();
    }

    public static Object readLong(long[] longs, int index,
            Invoker invoker) {
        return invoker.invoke(ValueBox.wrap(LongArrays.get(longs, index)));
    }

    public static Object readByte(byte[] bytes, int index,
            Invoker invoker) {
        return invoker.invoke(ValueBox.wrap(ByteArrays.get(bytes, index)));
    }

    public static String appendIntString(StringBuilder builder, int i, String s) {
        builder.append(i);
        builder.append(s);
        return builder.toString();
    }

    public static Object readInt(int[] ints, int index,
            Invoker invoker) {
        return invoker.invoke(ValueBox.wrap(IntArrays.get(ints, index)));
    }

    public static String concat3(String a, String b, String c) {
        // Evaluated left to right as string concatenation, so a null part appears as "null".
        return a + b + c;
    }

    public static String concatWithInt(String a, int i, String b) {
        // Because a is a String, i is turned into text rather than added as a number, so ("a", 3,
        // "b") gives "a3b".
        return a + i + b;
    }

    /**
     * The distance from origin is scaled by scale, then shifted by offset. For example, value=5,
     * origin=2, scale=3, offset=1 gives (5-2)*3+1 = 10.
     */
    public static float scaleOffset(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    public static int addToBox(ValueBox box,
            int i) {
        // The box's current value plus i is passed to ValueBox.boxInt, and what that returns is
        // the result.
        return ValueBox.boxInt(box.getValue() + i);
    }

    public static void applyParams(View view, String viewName,
            Invoker invoker,
            String invokerName, int width, int height) {
        NullChecks.checkParameter(view, viewName);
        NullChecks.checkParameter(invoker, invokerName);
        // This overload sets no gravity, unlike the one above that takes one.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        invoker.invoke(params);
        view.setLayoutParams(params);
    }

    public static String concatObject(String s, Object o) {
        return s + o;
    }

    public static int checkedLength(CharSequence sequence, String sequenceName,
            Invoker invoker,
            String invokerName) {
        NullChecks.checkValue(sequence, sequenceName);
        NullChecks.checkValue(invoker, invokerName);
        // An empty sequence gives 0. The names are used only by the null checks before the length
        // is read.
        return sequence.length();
    }
}
