/*
 * Forwards each SAAdapterAccessor call to the package-private method of the same name on the
 * SAAdapter it is given, so the SDK package can reach adapter members it cannot call itself. The
 * methods keep no state and add no checks. Each result, callback and exception comes straight from
 * the adapter call. The adapter is always passed in explicitly, except in getDefaultAdapter, which
 * obtains it statically from the agent context.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAAdapterAccessor;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAException;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

class SAAdapterAccessorImpl extends SAAdapterAccessor {

	protected List<SAServiceDescription> getServicesRegistered(SAAdapter uThisAdapter,final int type)
	{
		
		return uThisAdapter.getServicesRegistered(type);
	}

	protected void getListOfPeerAgents(SAAdapter uThisAdapter,SAServiceDescription desiredService, long accId,SAAdapter.PeerRequestCallback callback)
	{
		uThisAdapter.getListOfPeerAgents(desiredService,accId,callback);
	}

	protected void requestPeerAuthentication(SAAdapter uAdapter,SAPeerAgent uPeerAgent, final String acceptorKey, String profileId, SAAdapter.PeerAuthenticationCallback uCallback)
	{
		uAdapter.requestPeerAuthentication(uPeerAgent, acceptorKey, profileId, uCallback);
	}
	
	protected String register(SAAdapter uThisAdapter,SAServiceDescription uServiceDescription)
	{
		return uThisAdapter.register(uServiceDescription);
	}
	protected boolean makeServiceConnectionAtomic(SAAdapter uAdapter,SAAccessory uAccessory,String registeredKey,String peerId,List<String> uChannelNumberList,
												List<ResultReceiver> uChannelResultReceiverList,ResultReceiver uConnectionEventReceiver, SAAdapter.ConnectionRequestCallback requestCallback)
	{
		// The adapter is passed both as the call target and as the first argument, because the
		// adapter method's parameter list starts with an SAAdapter.
		return uAdapter.makeServiceConnectionAtomic(uAdapter, uAccessory, registeredKey, peerId, uChannelNumberList, uChannelResultReceiverList, uConnectionEventReceiver, requestCallback);
	}
	protected String serviceConnectionAcceptAtomic(SAAdapter uThisAdapter,SAPeerAgent peerAgent,String uLocalRegisteredKey,String uRemoteConsumserKey,boolean bAccept,
			List<String> uChannelNumberList,List<ResultReceiver> uChannelResultReceiverList,ResultReceiver uConnectionEventReceiver)
	{
		return uThisAdapter.serviceConnectionAcceptAtomic(peerAgent, uLocalRegisteredKey, uRemoteConsumserKey, bAccept, uChannelNumberList, uChannelResultReceiverList, uConnectionEventReceiver);
	}
	/**
	 * Synchronized on this accessor object, so concurrent lookups made through the same accessor
	 * run one at a time. An SAException raised by SAAdapter.getDefaultAdapter reaches the caller
	 * unchanged.
	 */
	protected synchronized SAAdapter getDefaultAdapter(SAAgent agentcontext) throws SAException
	{
		return SAAdapter.getDefaultAdapter(agentcontext);
	}
	protected List<SAAccessory> getAttachedDeviceList(SAAdapter uThisAdapter,int transport)
	{
		return uThisAdapter.getAttachedDeviceList(transport);
	}
	protected int getLastErrorCode(SAAdapter uThisAdapter)
	{
		return uThisAdapter.getLastErrorCode();
	}
	protected String getPackageName(SAAdapter uThisAdapter,String peerId)
	{
		return uThisAdapter.getPackageName(peerId);
	}
	/**
	 * The adapter being released is the target, and the agent context is handed on so the adapter
	 * can tell which agent is letting go.
	 */
	protected void releaseDefaultAdapter(SAAdapter adapter,SAAgent agentContext)
	{
		adapter.releaseDefaultAdapter(agentContext);
	}
	protected void cleanUponAppCrash(SAAdapter uThisAdapter)
	{
		uThisAdapter.cleanUponAppCrash();
	}
}
