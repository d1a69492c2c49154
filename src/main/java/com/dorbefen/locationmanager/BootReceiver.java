package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

public class BootReceiver extends BroadcastReceiver {

    private void handleBootAction(Context ctx, Intent intent) {
        TSConfig config = TSConfig.getInstance(ctx.getApplicationContext());
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(ctx, intent);
        if (config.getStopOnTerminate()) {
            String msg = BootReceiver$Constants.decryptString("");
            TSLog.logger.warn(BackgroundGeolocationService$BackgroundGeolocationService$1.m(msg));
            return;
        }
        // startOnBoot = true
        if (config.getStartOnBoot()) {
            if (config.getSchedulerEnabled()) {
                bgGeo.startSchedule();
            }
            if (config.getEnabled()) {
                bgGeo.startOnBoot();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TSConfig.getInstance(context.getApplicationContext());
        String action = intent.getAction();

        StringBuffer sb = new StringBuffer();
        sb.append(TSLog.header(BackgroundGeolocationService$BackgroundGeolocationService$1.m(BootReceiver$Constants.decryptString("")) + context.getPackageName()));
        sb.append(TSLog.boxRow(action));
        TSLog.logger.info(sb.toString());

        if (action.equalsIgnoreCase(BackgroundGeolocationService$BackgroundGeolocationService$1.m(BootReceiver$Constants.decryptString("")))) {
            handleBootAction(context, intent);
        } else if (action.equalsIgnoreCase(BackgroundGeolocationService$BackgroundGeolocationService$1.m(BootReceiver$Constants.decryptString("")))) {
            handleBootAction(context, intent);
        }
    }
}
