/*
 * Opens a fixed serial port when the screen is created, powers it on and drains any pending bytes.
 * A button toggles the volatile readFlag and starts a background thread that repeatedly writes a
 * fixed command, reads one reply and posts two extracted bytes to a main-thread handler. The
 * handler converts those bytes and shows the number in the text field. onDestroy clears the flag,
 * then closes the streams and the port.
 */
package com.example.uart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pda.serialport.SerialPort;
import cn.pda.serialport.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WenduActivity extends Activity {
	
	/**固定的串口号和波特率**/
	private int port = 12;
	private int baudrate = 9600;
	
	private EditText editWendu;
	private Button buttonStart;
	private InputStream ins;
	private OutputStream ous;
	private SerialPort mSerialport;
	/**
	 * Written on the UI thread and read by the reader thread, which checks it once per cycle, so
	 * clearing it stops the loop after the current cycle.
	 */
	private volatile boolean readFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wendu);
		try {
			mSerialport = new SerialPort(port,baudrate,0);			
		}catch(Exception e) {
			Toast.makeText(getApplicationContext(),"串口初始化失败", Toast.LENGTH_LONG).show();
			// Returning here skips initView, so the button gets no listener and reading can never
			// start without streams.
			return;
		}
		mSerialport.power3v3on();
		ins = mSerialport.getInputStream();
		ous = mSerialport.getOutputStream();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// discard whatever is already pending on the port
		byte[] temp = new byte[16];
		try {
			ins.read(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		initView();
		Util.initSoundPool(this);
	}
	
	@Override
	protected void onDestroy() {
		readFlag = false;
		if (mSerialport != null) {	
			try {
				ins.close();
				ous.close();
				mSerialport.power3v3off();
				mSerialport.close(port);
			} catch (Exception e) {
				e.printStackTrace();				
			}
			
		}
		super.onDestroy();
	}
	
	private void initView() {
		editWendu = findViewById(R.id.editText_wendu);
		buttonStart = findViewById(R.id.button_start);
		buttonStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping only clears the flag; starting sets it and spawns a new reader thread.
				if (readFlag) {
					readFlag = false;
				} else {
					readFlag = true;
					new Thread(readWendu).start();
				}
			}
		});
	}
	
	private Runnable readWendu = new Runnable() {
		byte[] data;		
		@Override
		public void run() {
			while(readFlag) {
				sendCMD();
				data = getRecv();
				if (data != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putByteArray("data", data);
					msg.setData(bundle);
					// The bytes travel in a Bundle so the text field is only touched on the
					// handler's thread.
					mhandler.sendMessage(msg);
				}
			}
		}
	};
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {			
			byte[] data = msg.getData().getByteArray("data");	
			float wendu=0;
			if (data != null) {
				// signed 16-bit value in tenths of a degree
				wendu = (data[0]*256 + (data[1]&0xff))/10.0f;
				editWendu.setText(wendu+"");
			}
		}
	};
	
	private void sendCMD(){
		byte[] cmd = Tools.HexString2Bytes("010304000001853A");
		try {
			ous.write(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
		
	private byte[] getRecv() {
		byte[] data = null;
		try {
			// The 50 ms pause lets the device reply before the single read below.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        int size = 0;           
        byte[] buffer = new byte[128];
        try {
            size = ins.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A reply is accepted only if more than four bytes arrived and its first three bytes
        // match; bytes 3 and 4 become the value, otherwise null is returned and nothing is posted.
        if(size>4&&buffer[0]==0x01&&buffer[1]==0x03&&buffer[2]==0x02) {
            data = new byte[2];
            System.arraycopy(buffer, 3, data, 0, 2);
        }
        return data;
	}

}
