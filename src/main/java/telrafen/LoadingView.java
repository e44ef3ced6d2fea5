/*
 * Inflates a layout with a loading-animation block and an error block into this LinearLayout, then
 * switches between them with an integer status. setStatus(0) shows the loading block and starts
 * the frame animation, 2 or 3 shows the error block, and any other value hides the whole view. A
 * tap on the error block calls the RefreshListener and then returns to the loading state.
 */
package telrafen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrinor.R;

/**
 * 继承了LinearLayout类的自定义View，加载中、错误界面。
 */

public class LoadingView extends LinearLayout implements OnClickListener {

    // 填充后的根视图
    private View rootView;

    // 定义的监听器对象
    private RefreshListener refreshListener;

    // 加载动画
    private AnimationDrawable loadingAnimation;

    // 加载中时的图
    private ImageView loadingImage;

    // 加载中时代动画的布局
    private LinearLayout loadingLayout;

    // 加载错误时的布局相对布局
    private RelativeLayout errorLayout;

    // 三个参数的构造函数
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 进行本View的展开，将加载中代xml布局附加到本View上
        initView(context);
    }

    // 两个参数构造函数
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 一个参数构造函数
    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    // 进行本View的展开，将加载中代xml布局附加到本View上
    private void initView(Context context) {
        // 关联要填充的布局，附加到本View上
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.loading_layout, this);
        // The casts assume that loading_layout holds iv_loading, ll_loading and rl_error as an
        // ImageView, a LinearLayout and a RelativeLayout, and that the image's background is an
        // AnimationDrawable.
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error);

        // 提取加载动画
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        // 设置"点击刷新按钮"字符串，并用(<Html.fromHtml/>)对加载错误时的文字进行解析
        ((TextView) rootView.findViewById(R.id.tv_error)).setText(Html.fromHtml(getResources().getString(R.string.click_to_refresh)));

        // 只需要监听错误时的相对布局的触摸
        errorLayout.setOnClickListener(this);

        // 默认设置为隐藏状态
        setStatus(4);
    }

    // 加载失败时的布局触摸，对监听进行回调，并切换到加载中状态
    @Override
    public void onClick(View v) {
        // refreshListener is used without a null check, so setRefreshListener must be called
        // before the error layout can be clicked.
        refreshListener.onRefresh();
        // This runs after the callback, so a listener that calls setStatus itself is overridden by
        // the loading state.
        setStatus(0);
    }

    // 公有方法，提供开发者设置自己的监听器对象
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    // 对加载中(0)、加载错误(2、3)、其它(隐藏) 几种状态进行UI设置
    public void setStatus(int status) {

        // Every status first makes the view visible, and the last branch sets it back to GONE. For
        // example, setStatus(4) from initView ends hidden with the animation stopped.
        setVisibility(View.VISIBLE);

        // An OutOfMemoryError thrown inside this block is caught and ignored, and any visibility
        // changes made before it stay in place.
        try {
            if (status == 0) {
                // 加载中：显示进度条动画，不显示失败布局
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(VISIBLE);
                loadingAnimation.start();
            } else if (status == 2 || status == 3) {
                // 加载错误：关闭进度条动画，显示失败布局
                loadingAnimation.stop();
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                // 其它：关闭动画并隐藏本View
                loadingAnimation.stop();
                setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError ignored) { }
    }

    /**
     * 刷新监听接口
     */
    public interface RefreshListener {
        // 自定义监听欲重写的方法
        void onRefresh();
    }
}
