/*
 * Stand-in for the maker's base library (not served by any registry): a SimpleAdapter over beans,
 * written from the way the app's screens build and drive it.
 */
package common.eric.com.ebaselibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * One row per bean of the list. For each pair (from[i], to[i]) the row's view to[i] gets the
 * bean's property from[i], read through getX(), isX() or the field x. The ViewBinder, when set,
 * sees the value first; when it returns false, a TextView (Buttons too) gets the text and an
 * ImageView gets setImageResource for an Integer.
 */
public class EBaseAdapter extends BaseAdapter {

    private List<?> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private ViewBinder mViewBinder;
    private LayoutInflater mInflater;

    public EBaseAdapter(Context context, List<?> data, int resource, String[] from, int[] to) {
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = LayoutInflater.from(context);
    }

    public void setmData(List<?> data) {
        mData = data;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
        }
        bindView(position, view);
        return view;
    }

    private void bindView(int position, View view) {
        Object bean = mData.get(position);
        int count = Math.min(mFrom.length, mTo.length);
        for (int i = 0; i < count; i++) {
            View v = view.findViewById(mTo[i]);
            if (v == null) {
                continue;
            }
            Object data = getProperty(bean, mFrom[i]);
            String text = data == null ? "" : data.toString();
            boolean bound = false;
            if (mViewBinder != null) {
                bound = mViewBinder.setViewValue(v, data, text);
            }
            if (!bound) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(text);
                } else if (v instanceof ImageView) {
                    if (data instanceof Integer) {
                        ((ImageView) v).setImageResource((Integer) data);
                    }
                }
            }
        }
    }

    private static Object getProperty(Object bean, String name) {
        if (bean == null || name == null || name.length() == 0) {
            return null;
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Class<?> type = bean.getClass();
        try {
            Method getter = findGetter(type, "get" + suffix);
            if (getter == null) {
                getter = findGetter(type, "is" + suffix);
            }
            if (getter != null) {
                return getter.invoke(bean);
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(bean);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Method findGetter(Class<?> type, String methodName) {
        try {
            Method method = type.getMethod(methodName);
            return method.getReturnType() == void.class ? null : method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public interface ViewBinder {
        boolean setViewValue(View view, Object data, String textRepresentation);
    }
}
