package com.example.student.cs3350lab11;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private float y1, y2, screenHeight;
    private static final int UPDATE_UI = 1;
    String serverString;
    // The system property server.url points the download at another server.
    String serverUrl = System.getProperty("server.url", "https://files.example/~amorgan/3350/sometext.txt");

    // Handler for threads messages
    private Handler handler = new Handler() {
      public void handleMessage(Message msg){
          switch(msg.what){
              // Message to update UI elements
              case UPDATE_UI:
                  TextView serverText = findViewById(R.id.serverText);
                  serverText.setText(serverString);
                  serverText.append("\n\nUpdated at ");
                  // The timestamp is when the handler ran, not when the file was read.
                  Date currentTime = Calendar.getInstance().getTime();
                  String dateString = currentTime.toString();
                  serverText.append(dateString);
                  serverText.append("\nRetrieved from: " + serverUrl);
                  break;
          }
      }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    // Non-threaded solution for getting TextView to display my information
    //
    // Changes myNameText TextView to have text set to my name
    // and displays a toast message containing the same name
    public void changeText(View v){
        TextView textView = findViewById(R.id.myNameText);
        textView.setText("Alex Morgan");
        Toast toast = Toast.makeText(getApplicationContext(), "Alex Morgan", Toast.LENGTH_SHORT);
        toast.show();
    }

    // Threaded solution to show text from a file on a server
    //
    // Changes serverText TextView to have message "Contacting server.."
    // Creates a URL with the file location on the server and reads in all text
    // stored in that file. Stores this information in serverString, and sends it to
    // handler to update UI elements.
    public void contactServer(View v){
        TextView serverText = findViewById(R.id.serverText);
        serverText.setText("Contacting server..");

        // Network reads must not run on the main thread, so the download runs on its own thread
        // and only posts a message back.
        new Thread(new Runnable() {
            public void run() {
                URL url;
                try {
                    url = new URL(serverUrl);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        StringBuilder build = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // Line breaks are replaced by single spaces, so "a\nb" becomes "a b ".
                            build.append(line + " ");
                        }
                        serverString = build.toString();
                        // The handler was created with the activity on the main thread, so the message
                        // is handled there. serverString is set first so the handler reads the
                        // finished text.
                        handler.sendMessage(Message.obtain(handler, UPDATE_UI, null));
                        return;
                    }

                } catch (IOException e) {
                    // A failure is shown in serverText in place of the file.
                    serverString = "Download failed: " + e;
                    handler.sendMessage(Message.obtain(handler, UPDATE_UI, null));
                    return;
                }
            }
        }).start();

    }

    // onTouchEvent captures a touch movement distance on the screen
    //
    // By comparing the distance of the y with the screen height, it is determined
    // if the swipe moved half the screen height. If so, a user is sent to the home
    // screen.
    public boolean onTouchEvent(MotionEvent event){
        // y1 is set only when a touch starts, so later move events measure from that first point.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            y1 = event.getY();
        }
        y2 = event.getY();
        float yDelta = y2 - y1;
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenHeight = screenSize.y;

        // Y grows downward, so only a downward swipe longer than half the screen counts; on a 1920
        // px display it must pass 960 px.
        if(yDelta > screenHeight/2)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // The home screen is started as a task of its own, apart from this activity.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        return false;
    }
}
