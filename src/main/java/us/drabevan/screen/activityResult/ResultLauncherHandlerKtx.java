/*
 * Exposes a request-only handle over a ResultLauncherImpl built from the same activity, contract
 * and callback. Building this object builds that delegate, which at once attaches itself to the
 * activity's lifecycle. Creation must therefore come early enough to meet the delegate's
 * registration rules. request forwards its input unchanged.
 */
package us.drabevan.screen.activityResult;

import androidx.activity.ComponentActivity;

import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ResultLauncherHandlerKtx<I, O> implements ResultLauncherKtx<I> {

    private final ComponentActivity activity;
    private final ActivityResultContract<I,O> contract;
    private final Function1<O, Unit> func;
    private final ResultLauncherImpl<I, O> $$delegate_0;

    public ResultLauncherHandlerKtx(ComponentActivity activity, ActivityResultContract<I, O> contract, Function1<? super O, Unit> func) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(contract, "contract");
        Intrinsics.checkNotNullParameter(func, "func");
        this.activity = activity;
        this.contract = contract;
        this.func = (Function1<O, Unit>) func;
        this.$$delegate_0 = new ResultLauncherImpl<>(activity, contract, func);
    }

    @Override
    public void request(I i) {
        this.$$delegate_0.request(i);
    }
}
