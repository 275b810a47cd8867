// Stand-in for the hosted Parse backend of the app: parse-server on the local
// PostgreSQL, with LiveQuery, files on disk, a push adapter that only records, and cloud/main.js.
// Started by start.sh, which then runs setup.js (query fields, CLPs, Config defaults, seed.json).
const express = require('express');
const http = require('http');
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const Parse = require('parse/node');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const RecordingPushAdapter = require('./push-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const appId = 'jobinpro-local';
const masterKey = process.env.PARSE_MASTER_KEY || 'jobinpro-master-key';
const dataDir = process.env.PARSE_DATA_DIR || path.join(__dirname, '.data');
// The fs files adapter writes to ./files relative to the working directory.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const server = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://jobinpro:jobinpro@127.0.0.1:5432/jobinpro',
  appId,
  clientKey: 'jobinpro-client-key',
  masterKey,
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud/main.js'),
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: new RecordingPushAdapter() },
  liveQuery: { classNames: ['ChatMessage', 'ChatConversations', 'AgentChatMessage', 'AgentChatConversation'] },
  allowClientClassCreation: true,
  // The app looks users up by Phone before signing in and reads other users' names and phones.
  enforcePrivateUsers: false,
  // Signed-in users may query _User by email (RegisterEmailActivity counts users with the typed one);
  // parse-server always adds 'email' for '*', and a signed-in user's empty set clears it.
  protectedFields: { _User: { '*': ['email'], authenticated: [] } },
  masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
  encodeParseObjectInCloudFunction: true,
  enableInsecureAuthAdapters: false,
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
});

async function main() {
  await server.start();
  const app = express();
  // The app sends client pushes (ParsePush); parse-server accepts /push only with the master key,
  // so a push from a signed-in user is let through with it.
  app.post('/parse/push', async (req, res, next) => {
    const token = req.get('X-Parse-Session-Token');
    if (token && req.get('X-Parse-Application-Id') === appId) {
      const session = await new Parse.Query('_Session').equalTo('sessionToken', token)
        .greaterThan('expiresAt', new Date()).first({ useMasterKey: true }).catch(() => null);
      if (session) req.headers['x-parse-master-key'] = masterKey;
    }
    next();
  });
  app.use('/parse', server.app);
  app.use('/ventajas', express.static(path.join(__dirname, 'public')));
  const httpServer = http.createServer(app);
  await new Promise((resolve) => httpServer.listen(port, '127.0.0.1', resolve));
  await ParseServer.createLiveQueryServer(httpServer);
  console.log(`Parse stand-in listening on ${serverURL}`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
