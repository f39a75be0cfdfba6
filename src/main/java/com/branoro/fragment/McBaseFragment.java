package com.branoro.fragment;

import com.branoro.commonui.fragment.BaseFragment;

/**
 * Base of the app's fragments: context fields, loading dialog, disposables, the RxLifecycle
 * binding and EventBus registration all come from BaseFragment.
 */
public class McBaseFragment extends BaseFragment {
}
