package com.renletec.pos.push;

import com.renletec.pos.entity.PushReceiveDataEntity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送数据消息处理
 */

public class NotifyHandler {

    // 添加数据
    public static final int TYPE_ADD = 0;
    // 移除数据
    public static final int TYPE_REMOVE = 1;

    private OnNotifyChangeListener mOnNotifyChangeListener;

    /**
     * Newest entry first. init() fills it on the caller's thread before any entry is added.
     */
    private List<PushReceiveDataEntity> mNotifyList;

    Realm mRealm;

    /**
     * Opens a Realm instance that stays open until onDestroy(). init() fills the list before the
     * constructor returns.
     */
    public NotifyHandler(OnNotifyChangeListener l) {
        mNotifyList = Collections.synchronizedList(new ArrayList<PushReceiveDataEntity>());
        this.mRealm = Realm.getDefaultInstance();
        mOnNotifyChangeListener = l;
        init();
    }



    public interface OnNotifyChangeListener {
        void onNotifyChanged(int type, PushReceiveDataEntity data);
    }

    /**
     * 获取数据列表
     * @return
     */
    public List<PushReceiveDataEntity> getNotifyList(){
        return mNotifyList;
    }

    /**
     * 添加数据
     * @param data
     */
    public void add(PushReceiveDataEntity data){
        // Keeps at most one entry per park id and type. An older match is removed first, which
        // deletes it from the database and fires TYPE_REMOVE before TYPE_ADD.
        if(data != null){
            PushReceiveDataEntity source = getDataByParkingId(data.getPark_id(),data.getType());
            if(source != null){
                remove(source);
            }
            // Index 0 keeps the newest message at the top.
            mNotifyList.add(0, data);
            addDataBase(data);

            if(mOnNotifyChangeListener != null){
                mOnNotifyChangeListener.onNotifyChanged(TYPE_ADD, data);
            }
        }
    }

    /**
     * 通过parkingId和type获取消息数据
     * @param parkingId
     * @param type
     * @return
     */
    private PushReceiveDataEntity getDataByParkingId(int parkingId,int type){
        // Negative park ids never match, so such entries are never replaced by add() or found by
        // removeByParkId().
        if(parkingId >= 0){
            for(PushReceiveDataEntity entity:mNotifyList){
                if(entity.getPark_id() == parkingId){
                    if(entity.getType() == type) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    public void remove(PushReceiveDataEntity data){
        if(data != null){
            mNotifyList.remove(data);
            delDataBase(data);
            if(mOnNotifyChangeListener != null){
                mOnNotifyChangeListener.onNotifyChanged(TYPE_REMOVE, data);
            }
        }
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void remove(int position){
        if(position >= 0 && position < mNotifyList.size()){
            PushReceiveDataEntity data = mNotifyList.get(position);
            remove(data);
        }
    }

    /**
     * 通过停车位ParkId、type删除数据
     * @param parkId
     * @param type
     */
    public void removeByParkId(int parkId,int type){
        PushReceiveDataEntity entity = getDataByParkingId(parkId, type);
        if(entity != null){
            remove(entity);
        }
    }


    /**
     * Replaces the list contents with every stored entity. These are detached copies, so they stay
     * usable outside the transaction.
     */
    public void init(){
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<PushReceiveDataEntity> result = realm.where(PushReceiveDataEntity.class).findAll();
                List<PushReceiveDataEntity> data = realm.copyFromRealm(result);
                // Stored oldest first; the list keeps the newest first.
                Collections.reverse(data);
                mNotifyList.clear();
                mNotifyList.addAll(data);
            }
        });

    }

    /**
     * 添加到数据库
     * @param entity
     */
    private void addDataBase(final PushReceiveDataEntity entity){
        // Stores a new Realm object. The in-memory list keeps the unmanaged instance that was
        // passed in.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(entity);
            }
        });

    }

    /**
     * 从数据库中删除
     * @param entity
     */
    private void delDataBase(final PushReceiveDataEntity entity){
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Finds the stored row by park_id and type, the same key add() deduplicates on.
                // Only the first match, if there is one, is deleted.
                PushReceiveDataEntity result = realm.where(PushReceiveDataEntity.class)
                        .equalTo("park_id",entity.getPark_id())
                        .equalTo("type",entity.getType())
                        .findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Closes the instance opened in the constructor. Later database calls on this handler cannot
     * use it.
     */
    public void onDestroy(){
        mRealm.close();
    }
}
